/*
 * Stand-in for thunderheadeng.geometry.objs.IFace (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

/** A face: a two-dimensional primitive. */
public interface IFace extends IPrimitive {

    @Override
    default int getDim() {
        return 2;
    }

    /** A face alone bounds no solid. */
    @Override
    default boolean isShell() {
        return true;
    }

    /** The face as triangles wound like it, straying at most error from a curved face. */
    Mesh triangulate(double error);
}
