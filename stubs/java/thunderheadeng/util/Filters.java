/*
 * Stand-in for thunderheadeng.util.Filters (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.function.Predicate;

/** Ready-made predicates. */
public final class Filters {

    private Filters() {}

    /** Accepts everything but the given objects (compared by identity). */
    @SafeVarargs
    public static <T> Predicate<T> reject(T... objs) {
        return x -> {
            for (T o : objs) {
                if (o == x) return false;
            }
            return true;
        };
    }

    public static <T> Predicate<T> alwaysTrue() {
        return always(true);
    }

    public static <T> Predicate<T> alwaysFalse() {
        return always(false);
    }

    /** Gives the same answer for everything. */
    public static <T> Predicate<T> always(boolean answer) {
        return x -> answer;
    }
}
