/*
 * Stand-in for thunderheadeng.geometry.objs.node.GeomNodeUtil (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.IdentityXform;

/** Builds geometry nodes. */
public final class GeomNodeUtil {

    private GeomNodeUtil() {}

    /** A node holding the geometry as it is. */
    public static IGeomNode newNode(IGeom geom) {
        return new Leaf(geom, Elements.NONE);
    }

    /**
     * A node that places its own geometry (null: none) and its components by the transform.
     * Flattened, its geometry comes first, then the components' in order, and so does their data.
     * @param elems data for the primitives of the node's own geometry
     */
    public static IGeomNode newNode(ITransform xform, IGeom geom, Elements elems, List<IGeomNode> components) {
        return new Node(xform, geom, elems, components);
    }

    @SuppressWarnings("unchecked")
    private static IElemSource<Point2d> uv(Elements e) {
        return (IElemSource<Point2d>) e.get(Elements.UV);
    }

    /** A node without placement. */
    private static final class Leaf implements IGeomNode {
        private static final long serialVersionUID = 1L;
        private final IGeom d_geom;
        private final Elements d_elems;

        Leaf(IGeom geom, Elements elems) {
            d_geom = geom;
            d_elems = elems;
        }

        @Override public IGeom getLocalGeom() { return d_geom; }
        @Override public IGeomNode flatten() { return this; }

        @Override
        public IGeomNode applyLocalTransform(ITransform xform) {
            return new Node(xform, d_geom, d_elems, Collections.emptyList());
        }
        @Override public IElemSource<?> getElements(String name) { return d_elems.get(name); }

        @Override
        public IGeomNode initUVElements(IElemSource<Point2d> uv) {
            return new Leaf(d_geom, d_elems.with(Elements.UV, uv));
        }

        @Override
        public IGeomNode applyUVElements(UVFunction fn) {
            if (!d_elems.has(Elements.UV)) return this;
            return new Leaf(d_geom, d_elems.with(Elements.UV, fn.apply(this, Elements.UV, uv(d_elems))));
        }

        @Override
        public IGeomNode applyDefaultUVElements(Supplier<? extends IElemSource<Point2d>> uv) {
            return d_elems.has(Elements.UV) ? this : initUVElements(uv.get());
        }
    }

    /** A node with a transform and components. */
    private static final class Node implements IGeomNode {
        private static final long serialVersionUID = 1L;
        private final ITransform d_xform;
        private final IGeom d_geom;
        private final Elements d_elems;
        private final List<IGeomNode> d_components;

        Node(ITransform xform, IGeom geom, Elements elems, List<IGeomNode> components) {
            d_xform = xform;
            d_geom = geom;
            d_elems = elems;
            d_components = new ArrayList<>(components);
        }

        /** The node's own geometry, before the transform. */
        @Override
        public IGeom getLocalGeom() {
            return d_geom != null ? d_geom : EmptyGeom.INSTANCE;
        }

        @Override
        public ITransform getLocalTransform() {
            return d_xform != null ? d_xform : IdentityXform.INSTANCE;
        }

        @Override
        public IGeomNode applyLocalTransform(ITransform xform) {
            return new Node(xform, d_geom, d_elems, d_components);
        }

        @Override
        public List<IGeomNode> getChildren() {
            return Collections.unmodifiableList(d_components);
        }

        /** One node holding the own geometry and the components', all moved by the transform. */
        @Override
        public IGeomNode flatten() {
            List<IGeom> parts = new ArrayList<>(d_components.size() + 1);
            List<Elements> elems = new ArrayList<>(d_components.size() + 1);
            if (d_geom != null) {
                parts.add(d_geom);
                elems.add(d_elems);
            }
            for (IGeomNode c : d_components) {
                IGeomNode f = c.flatten();
                parts.add(f.getLocalGeom());
                elems.add(f instanceof Leaf ? ((Leaf) f).d_elems : Elements.NONE);
            }
            int[] counts = new int[parts.size()];
            for (int i = 0; i < parts.size(); i++) {
                if (d_xform != null) parts.set(i, GeomUtil.transform(parts.get(i), d_xform));
                counts[i] = GeomUtil.explode(parts.get(i), IPrimitive.class).size();
            }
            return new Leaf(GeomUtil.group(parts), Elements.concat(elems, counts));
        }

        @Override public IElemSource<?> getElements(String name) { return d_elems.get(name); }

        @Override
        public IGeomNode initUVElements(IElemSource<Point2d> uv) {
            return new Node(d_xform, d_geom, d_elems.with(Elements.UV, uv), d_components);
        }

        @Override
        public IGeomNode applyUVElements(UVFunction fn) {
            List<IGeomNode> comps = new ArrayList<>(d_components.size());
            for (IGeomNode c : d_components) comps.add(c.applyUVElements(fn));
            Elements e = d_elems.has(Elements.UV) ? d_elems.with(Elements.UV, fn.apply(this, Elements.UV, uv(d_elems))) : d_elems;
            return new Node(d_xform, d_geom, e, comps);
        }

        @Override
        public IGeomNode applyDefaultUVElements(Supplier<? extends IElemSource<Point2d>> uv) {
            List<IGeomNode> comps = new ArrayList<>(d_components.size());
            for (IGeomNode c : d_components) comps.add(c.applyDefaultUVElements(uv));
            Elements e = d_geom == null || d_elems.has(Elements.UV) ? d_elems : d_elems.with(Elements.UV, uv.get());
            return new Node(d_xform, d_geom, e, comps);
        }
    }
}
