/*
 * Stand-in for thunderheadeng.geometry.objs.EmptyGeom (the maker's library, not to be had):
 * geometry with nothing in it.
 */
package thunderheadeng.geometry.objs;

import thunderheadeng.geometry.AABox;

/** No geometry. */
public final class EmptyGeom implements IGeom {

    private static final long serialVersionUID = 1L;

    public static final EmptyGeom INSTANCE = new EmptyGeom();

    private EmptyGeom() {}

    /** Returns the box as it is. */
    public AABox getBoundingBox(AABox box) {
        return box;
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
