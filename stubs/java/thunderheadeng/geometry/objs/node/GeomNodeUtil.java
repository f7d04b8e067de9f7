/*
 * Stand-in for thunderheadeng.geometry.objs.node.GeomNodeUtil (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.transform.ITransform;

/** Builds geometry nodes. */
public final class GeomNodeUtil {

    private GeomNodeUtil() {}

    /** A node holding the geometry as it is. */
    public static IGeomNode newNode(IGeom geom) {
        return new Leaf(geom);
    }

    /**
     * A node that places its own geometry (null: none) and its components by the transform.
     * Flattened, its geometry comes first, then the components' in order.
     * @param elems per-primitive data; the stand-in knows only {@link Elements#NONE}
     */
    public static IGeomNode newNode(ITransform xform, IGeom geom, Elements elems, List<IGeomNode> components) {
        return new Node(xform, geom, components);
    }

    /** A node without placement. */
    private static final class Leaf implements IGeomNode {
        private static final long serialVersionUID = 1L;
        private final IGeom d_geom;
        Leaf(IGeom geom) { d_geom = geom; }
        @Override public IGeom getLocalGeom() { return d_geom; }
        @Override public IGeomNode flatten() { return this; }
    }

    /** A node with a transform and components. */
    private static final class Node implements IGeomNode {
        private static final long serialVersionUID = 1L;
        private final ITransform d_xform;
        private final IGeom d_geom;
        private final List<IGeomNode> d_components;

        Node(ITransform xform, IGeom geom, List<IGeomNode> components) {
            d_xform = xform;
            d_geom = geom;
            d_components = new ArrayList<>(components);
        }

        /** The node's own geometry, before the transform. */
        @Override
        public IGeom getLocalGeom() {
            return d_geom != null ? d_geom : EmptyGeom.INSTANCE;
        }

        /** One node holding the own geometry and the components', all moved by the transform. */
        @Override
        public IGeomNode flatten() {
            List<IGeom> parts = new ArrayList<>(d_components.size() + 1);
            parts.add(d_geom);
            for (IGeomNode c : d_components) parts.add(c.flatten().getLocalGeom());
            IGeom g = GeomUtil.group(parts);
            return new Leaf(d_xform != null ? GeomUtil.transform(g, d_xform) : g);
        }
    }
}
