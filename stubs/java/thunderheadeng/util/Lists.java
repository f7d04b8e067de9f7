/*
 * Stand-in for thunderheadeng.util.Lists (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** List helpers. */
public final class Lists {

    private Lists() {}

    /** A modifiable list of n times the value. */
    public static <T> List<T> filled(int n, T value) {
        return new ArrayList<>(Collections.nCopies(n, value));
    }
}
