/*
 * Stand-in for thunderheadeng.geometry.objs.IGeom (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** A piece of geometry in local coordinates. */
public interface IGeom extends Serializable {

    /** The face kind of primitive, in a mask where lines are 2 and points 4. */
    int FACES = 1;

    /** The number of primitives of the kinds in the mask (7: all); see {@link GeomUtil#explodeToTypes}. */
    default int getNumPrims(int kinds) {
        return GeomUtil.explodeToTypes(this, kinds).size();
    }

    /** Whether the geometry is an open surface rather than a solid. */
    default boolean isShell() {
        return false;
    }

    /** The geometry moved by the placement; the stand-in knows no flags (0). */
    default IGeom transform(TransformInfo xform, int flags) {
        return GeomUtil.transform(this, xform.xform);
    }

    /** Adds the geometry to the box and returns the box. */
    default AABox getBoundingBox(AABox box) {
        return GeomUtil.getBoundingBox(this, box);
    }
}
