/*
 * Stand-in for thunderheadeng.geometry.objs.GeomUtil (the maker's library, not to be had):
 * grouping, and the transform, bounds and face count of the geometry kinds of the stand-ins.
 */
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/** Geometry helpers. */
public final class GeomUtil {

    private GeomUtil() {}

    /**
     * The geometries as one: nothing for none, the geometry itself for one, else a group. Empty
     * geometries are left out.
     */
    public static IGeom group(List<? extends IGeom> geoms) {
        List<IGeom> parts = new ArrayList<>(geoms.size());
        for (IGeom g : geoms) {
            if (g != null && g != EmptyGeom.INSTANCE) parts.add(g);
        }
        if (parts.isEmpty()) return EmptyGeom.INSTANCE;
        if (parts.size() == 1) return parts.get(0);
        return new GeomGroup(parts);
    }

    /** The geometry moved by the transform; a box moved without turning stays a box of its class. */
    public static IGeom transform(IGeom g, ITransform t) {
        if (g instanceof AABoxGeom) return ((AABoxGeom) g).transform(t);
        if (g instanceof SolidGeom) return ((SolidGeom) g).transform(t);
        if (g instanceof GeomGroup) return ((GeomGroup) g).transform(t);
        if (g instanceof Point) return ((Point) g).transform(t);
        if (g instanceof EmptyGeom) return g;
        throw new IllegalArgumentException("Can't transform " + g.getClass().getName());
    }

    /** Adds the geometry to the box and returns the box. */
    public static AABox getBoundingBox(IGeom g, AABox box) {
        if (g instanceof AABoxGeom) return ((AABoxGeom) g).getBoundingBox(box);
        if (g instanceof SolidGeom) return ((SolidGeom) g).getBoundingBox(box);
        if (g instanceof GeomGroup) return ((GeomGroup) g).getBoundingBox(box);
        if (g instanceof Point) return ((Point) g).getBoundingBox(box);
        if (g instanceof EmptyGeom) return box;
        throw new IllegalArgumentException("No bounds for " + g.getClass().getName());
    }

    /** The number of faces: 6 for a box, one a triangle for a solid, none for a point. */
    public static int getNumFaces(IGeom g) {
        if (g instanceof AABoxGeom) return AABoxGeom.NUM_FACES;
        if (g instanceof SolidGeom) return ((SolidGeom) g).getNumFaces();
        if (g instanceof GeomGroup) return ((GeomGroup) g).getNumFaces();
        return 0;
    }
}
