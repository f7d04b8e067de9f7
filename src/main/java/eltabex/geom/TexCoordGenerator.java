package eltabex.geom;

import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.TexOrigin;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;

/**
 * Texture placement for faces without their own. A texture is laid over each face in the axis
 * plane the face faces most, (y, z), (z, x) or (x, y); a face's element is the texture origin in
 * those two coordinates, so that a point's texture coordinates are its own two coordinates less
 * the origin's, over the texture's size. Non-faces have none (null).
 */
public final class TexCoordGenerator implements IElemSource<Point2d> {

	static final long serialVersionUID = 1L;

	/** By primitive of the flattened geometry. */
	private final Point2d[] d_origins;

	private TexCoordGenerator(Point2d[] origins) {
		d_origins = origins;
	}

	/** The placement for the primitives of the node's flattened geometry. */
	public static IElemSource<Point2d> newGenerator(IGeomNode geom, TexOrigin origin) {
		List<IGeom> prims = GeomUtil.explode(geom.flatten().getLocalGeom(), IPrimitive.class);
		Point3d o = new Point3d();
		// For other origins, o stays at (0, 0, 0), the world origin.
		if (origin == TexOrigin.OBJECT) {
			// Starting at +infinity lets the first point's coordinates replace it.
			o.set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
			for (IGeom g : prims) {
				if (!(g instanceof IPolygon)) continue;
				IPolygon p = (IPolygon) g;
				// Only loop 0, the outer boundary, counts toward the object's lowest corner.
				for (int i = 0; i < p.getNumPoints(0); i++) {
					Point3d q = p.getPoint(0, i);
					o.set(Math.min(o.x, q.x), Math.min(o.y, q.y), Math.min(o.z, q.z));
				}
			}
			// With no polygons, o is still infinite; the three coordinates are set together, so
			// checking x is enough.
			if (Double.isInfinite(o.x)) o.set(0, 0, 0);
		}
		// Entries for non-polygons stay null, which getPrimElement returns for them.
		Point2d[] origins = new Point2d[prims.size()];
		for (int i = 0; i < origins.length; i++) {
			if (!(prims.get(i) instanceof IPolygon)) continue;
			Vector3d n = ((IPolygon) prims.get(i)).getNormal(false);
			double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
			// Ties go to x, then y. Example: normal (0, 0.8, 0.6) gives ay ≥ az, so the (z, x)
			// plane and origin (o.z, o.x).
			origins[i] = ax >= ay && ax >= az ? new Point2d(o.y, o.z) : ay >= az ? new Point2d(o.z, o.x) : new Point2d(o.x, o.y);
		}
		return new TexCoordGenerator(origins);
	}

	@Override
	public Point2d getPrimElement(int prim) {
		// A primitive beyond those counted here has no placement, like a non-face.
		return prim < d_origins.length ? d_origins[prim] : null;
	}

	/** The placement itself. */
	@Override
	public IElemSource<Point2d> getPrimSource(int prim) {
		return this;
	}
}
