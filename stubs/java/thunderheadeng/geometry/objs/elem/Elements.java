/*
 * Stand-in for thunderheadeng.geometry.objs.elem.Elements (the maker's library, not to be had):
 * the per-primitive data of a geometry node; only "none" is needed.
 */
package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;

/** Data attached to the primitives of a geometry. */
public final class Elements implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No data. */
    public static final Elements NONE = new Elements();

    private Elements() {}

    private Object readResolve() {
        return NONE;
    }
}
