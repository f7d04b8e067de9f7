/*
 * Stand-in for thunderheadeng.util.LinkedIdentityHashSet (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A set that compares by identity and iterates in insertion order. */
public class LinkedIdentityHashSet<T> extends IdentityHashSet<T> {

    public LinkedIdentityHashSet() {
        super(new LinkedIdentityHashMap<>());
    }
}
