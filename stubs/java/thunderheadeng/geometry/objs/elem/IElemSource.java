/*
 * Stand-in for thunderheadeng.geometry.objs.elem.IElemSource (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;

/** Data for each primitive of a geometry, by the primitive's index. */
public interface IElemSource<T> extends Serializable {

    /** The data of the primitive. */
    T getPrimElement(int prim);

    /** The source the primitive's data comes from. */
    IElemSource<T> getPrimSource(int prim);
}
