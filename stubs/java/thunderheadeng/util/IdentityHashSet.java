/*
 * Stand-in for thunderheadeng.util.IdentityHashSet (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/** A set that compares by identity. */
public class IdentityHashSet<T> extends AbstractSet<T> {

    private final Map<T, Boolean> d_map;

    public IdentityHashSet() {
        this(new IdentityHashMap<>());
    }

    /** A set kept as the keys of the given identity map. */
    protected IdentityHashSet(Map<T, Boolean> map) {
        d_map = map;
    }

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
