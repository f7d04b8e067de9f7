package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.TexOrigin;
import eltabex.geom.TexCoordGenerator;

import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Polygon;
import thunderheadeng.geometry.objs.Segment;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** The display of mesh boundaries: their faces, with the outline edges as lines. */
public class GridDisplay {

	private final List<IGeom> d_faces;

	private final List<IGeom> d_edges;

	private final Surface d_surface;

	private GridDisplay(List<IGeom> faces, List<IGeom> edges, Surface surface) {
		d_faces = faces;
		d_edges = edges;
		d_surface = surface;
	}

	/**
	 * The display of boundary faces (as they face now) and edges in the surface.
	 * @param surface the surface shown, or null
	 */
	public static GridDisplay generateDisplayData(Collection<Face> faces, Collection<Segment> edges, Surface surface) {
		List<IGeom> fs = new ArrayList<>(faces.size());
		// The points array is copied, so a face given other points later leaves this display as it
		// was.
		for (Face f : faces) fs.add(new Polygon(f.points.clone()));
		// The edges are copied into a list of this display's own.
		return new GridDisplay(fs, new ArrayList<>(edges), surface);
	}

	/**
	 * The faces, then the edges if asked for; a textured surface is laid over the faces from the
	 * model's origin.
	 */
	public IGeomNode getGeom(boolean edges) {
		// A new list on each call: faces first, then edges.
		List<IGeom> parts = new ArrayList<>(d_faces);
		if (edges) parts.addAll(d_edges);
		IGeomNode node = GeomNodeUtil.newNode(new GeomGroup(parts));
		// Only a surface with an appearance gets texture coordinates; they are laid from the world
		// origin over the whole node, edges included.
		if (d_surface != null && d_surface.getAppearance() != null) {
			node = node.initUVElements(TexCoordGenerator.newGenerator(node, TexOrigin.WORLD));
		}
		return node;
	}
}
