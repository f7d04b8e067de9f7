/*
 * Stand-in for thunderheadeng.util.TypeFilter (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.Set;
import java.util.function.Predicate;

/** Accepts the instances of any of the given types. */
public class TypeFilter<T> implements Predicate<T> {

    private final Set<? extends Class<?>> d_types;

    public TypeFilter(Set<? extends Class<?>> types) {
        d_types = types;
    }

    @Override
    public boolean test(T t) {
        for (Class<?> c : d_types) {
            if (c.isInstance(t)) return true;
        }
        return false;
    }
}
