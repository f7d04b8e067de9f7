/*
 * Stand-in for thunderheadeng.geometry.objs.elem.ElementUniform (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.elem;

/** One source for the data of every primitive. */
public class ElementUniform<T> implements IElemSource<T> {

    private static final long serialVersionUID = 1L;

    private final IElemSource<T> d_src;

    public ElementUniform(IElemSource<T> src) {
        d_src = src;
    }

    /** The first element of the shared source. */
    @Override
    public T getPrimElement(int prim) {
        return d_src.getPrimElement(0);
    }

    /** The shared source. */
    @Override
    public IElemSource<T> getPrimSource(int prim) {
        return d_src;
    }
}
