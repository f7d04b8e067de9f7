/*
 * Stand-in for thunderheadeng.util.SortCache (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** The elements of a collection, sorted once when made. */
public class SortCache<T> {

    private final List<T> d_sorted;

    public SortCache(Collection<? extends T> elems, Comparator<? super T> order) {
        d_sorted = new ArrayList<>(elems);
        d_sorted.sort(order);
    }

    public int size() {
        return d_sorted.size();
    }

    /** The element at the index in sorted order. */
    public T get(int i) {
        return d_sorted.get(i);
    }
}
