/*
 * Stand-in for thunderheadeng.util.IntVR (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.function.Predicate;

/** A range of valid whole numbers, with or without its bounds. */
public class IntVR implements Predicate<Integer> {

    private final DoubleVR d_range;
    private final String d_text;

    private IntVR(DoubleVR range, String text) {
        d_range = range;
        d_text = text;
    }

    /** Numbers from min to max; each flag says whether its bound is valid. */
    public static IntVR between(int min, int max, boolean minIncl, boolean maxIncl) {
        return new IntVR(DoubleVR.between(min, max, minIncl, maxIncl), DoubleVR.describe(min, max, minIncl, maxIncl));
    }

    /** Numbers above min (or equal to it, when inclusive). */
    public static IntVR above(int min, boolean inclusive) {
        return new IntVR(DoubleVR.above(min, inclusive), DoubleVR.describe(min, Double.POSITIVE_INFINITY, inclusive, true));
    }

    @Override
    public boolean test(Integer v) {
        return v != null && d_range.test(v.doubleValue());
    }

    @Override
    public String toString() {
        return d_text;
    }
}
