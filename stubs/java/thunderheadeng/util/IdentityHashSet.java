/*
 * Stand-in for thunderheadeng.util.IdentityHashSet (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/** A set that compares by identity. */
public class IdentityHashSet<T> extends AbstractSet<T> {

    private final IdentityHashMap<T, Boolean> d_map = new IdentityHashMap<>();

    @Override
    public boolean add(T t) {
        return d_map.put(t, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object o) {
        return d_map.containsKey(o);
    }

    @Override
    public boolean remove(Object o) {
        return d_map.remove(o) != null;
    }

    @Override
    public Iterator<T> iterator() {
        return d_map.keySet().iterator();
    }

    @Override
    public int size() {
        return d_map.size();
    }
}
