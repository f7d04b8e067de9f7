package eltabex.io.extloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import pyroloader.IPyroGeom;
import pyroloader.PyroPoint3d;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** A geometry tree as triangles: its faces with every placement applied, triangulated on first need. */
public class GeomWrapper implements IPyroGeom {

	private final DataStore d_store;

	private final IGeomNode d_node;

	private PyroPoint3d[] d_points;

	private int[] d_triangles;

	private int[] d_trianglePrims;

	public GeomWrapper(DataStore store, IGeomNode node) {
		d_store = store;
		d_node = node;
	}

	@Override
	public PyroPoint3d[] getPoints() {
		triangulate();
		return d_points;
	}

	@Override
	public int[] getTriangles() {
		triangulate();
		return d_triangles;
	}

	@Override
	public int[] getTrianglePrims() {
		triangulate();
		return d_trianglePrims;
	}

	/** Triangulates the faces, each wound about its front as its orientation says; shares equal corners. */
	private synchronized void triangulate() {
		if (d_points != null) return;
		IGeomNode flat = d_node.flatten();
		IElemSource<?> orient = flat.getElements(Elements.ORIENT);
		List<IGeom> prims = GeomUtil.explode(flat.getLocalGeom(), IPrimitive.class);
		double error = d_store.getDisplayProps().getFaceError();
		Map<Point3d, Integer> index = new HashMap<>();
		List<Point3d> points = new ArrayList<>();
		List<int[]> tris = new ArrayList<>();
		for (int i = 0; i < prims.size(); i++) {
			if (!(prims.get(i) instanceof IFace)) continue;
			boolean flip = orient != null && orient.getPrimElement(i) == Elements.Orient.CW;
			Mesh m = ((IFace) prims.get(i)).triangulate(error);
			for (int k = 0; k + 2 < m.indices.length; k += 3) {
				int[] t = { i, 0, 0, 0 };
				for (int c = 0; c < 3; c++) {
					Point3d p = m.vertices[m.indices[k + (flip && c > 0 ? 3 - c : c)]];
					t[c + 1] = index.computeIfAbsent(p, q -> {
						points.add(q);
						return points.size() - 1;
					});
				}
				tris.add(t);
			}
		}
		d_triangles = new int[3 * tris.size()];
		d_trianglePrims = new int[tris.size()];
		for (int n = 0; n < tris.size(); n++) {
			d_trianglePrims[n] = tris.get(n)[0];
			System.arraycopy(tris.get(n), 1, d_triangles, 3 * n, 3);
		}
		d_points = d_store.getPoints(points.toArray(new Point3d[0]));
	}
}
