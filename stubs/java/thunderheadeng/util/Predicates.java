/*
 * Stand-in for thunderheadeng.util.Predicates (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.function.Predicate;

/** Common predicates. */
public final class Predicates {

    private Predicates() {}

    /** Accepts everything. */
    public static <T> Predicate<T> alwaysTrue() {
        return x -> true;
    }
}
