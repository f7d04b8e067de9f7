/*
 * Stand-in for thunderheadeng.geometry.objs.node.GeomNodeUtil (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.node;

import thunderheadeng.geometry.objs.IGeom;

/** Builds geometry nodes. */
public final class GeomNodeUtil {

    private GeomNodeUtil() {}

    /** A node holding the geometry as it is. */
    public static IGeomNode newNode(IGeom geom) {
        return new Leaf(geom);
    }

    /** A node without placement. */
    private static final class Leaf implements IGeomNode {
        private static final long serialVersionUID = 1L;
        private final IGeom d_geom;
        Leaf(IGeom geom) { d_geom = geom; }
        @Override public IGeom getLocalGeom() { return d_geom; }
        @Override public IGeomNode flatten() { return this; }
    }
}
