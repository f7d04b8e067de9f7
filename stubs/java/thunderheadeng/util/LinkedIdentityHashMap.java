/*
 * Stand-in for thunderheadeng.util.LinkedIdentityHashMap (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A map that compares keys by identity and iterates in insertion order. */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Identity key wrapper for the linked map. */
    private static final class Key<K> implements Serializable {
        private static final long serialVersionUID = 1L;
        final K key;
        Key(K key) { this.key = key; }
        @Override public boolean equals(Object o) { return o instanceof Key && ((Key<?>) o).key == key; }
        @Override public int hashCode() { return System.identityHashCode(key); }
    }

    private final LinkedHashMap<Key<K>, V> d_map;

    public LinkedIdentityHashMap() {
        d_map = new LinkedHashMap<>();
    }

    public LinkedIdentityHashMap(int capacity) {
        d_map = new LinkedHashMap<>(capacity);
    }

    public LinkedIdentityHashMap(Map<? extends K, ? extends V> m) {
        this();
        putAll(m);
    }

    @Override
    public V put(K key, V value) {
        return d_map.put(new Key<>(key), value);
    }

    @Override
    public V get(Object key) {
        return d_map.get(new Key<>(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return d_map.containsKey(new Key<>(key));
    }

    @Override
    public V remove(Object key) {
        return d_map.remove(new Key<>(key));
    }

    @Override
    public int size() {
        return d_map.size();
    }

    @Override
    public void clear() {
        d_map.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                Iterator<Entry<Key<K>, V>> it = d_map.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    @Override public boolean hasNext() { return it.hasNext(); }
                    @Override public Entry<K, V> next() {
                        Entry<Key<K>, V> e = it.next();
                        return new SimpleEntry<K, V>(e.getKey().key, e.getValue()) {
                            private static final long serialVersionUID = 1L;
                            @Override public V setValue(V v) { super.setValue(v); return e.setValue(v); }
                        };
                    }
                    @Override public void remove() { it.remove(); }
                };
            }

            @Override
            public int size() {
                return d_map.size();
            }
        };
    }
}
