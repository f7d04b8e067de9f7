/*
 * Stand-in for thunderheadeng.util.Sets (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.Arrays;
import java.util.HashSet;

/** Set helpers. */
public final class Sets {

    private Sets() {}

    /** A hash set of the values. */
    @SafeVarargs
    public static <T> HashSet<T> fromArrayHS(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
