/*
 * Stand-in for thunderheadeng.util.DoubleVR (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.function.Predicate;

/** A range of valid real numbers, with or without its bounds. */
public class DoubleVR implements Predicate<Double> {

    private final double d_min;
    private final double d_max;
    private final boolean d_minIncl;
    private final boolean d_maxIncl;

    private DoubleVR(double min, double max, boolean minIncl, boolean maxIncl) {
        d_min = min;
        d_max = max;
        d_minIncl = minIncl;
        d_maxIncl = maxIncl;
    }

    /** Numbers from min to max; each flag says whether its bound is valid. */
    public static DoubleVR between(double min, double max, boolean minIncl, boolean maxIncl) {
        return new DoubleVR(min, max, minIncl, maxIncl);
    }

    /** Numbers above min (or equal to it, when inclusive). */
    public static DoubleVR above(double min, boolean inclusive) {
        return new DoubleVR(min, Double.POSITIVE_INFINITY, inclusive, true);
    }

    @Override
    public boolean test(Double v) {
        return v != null && !v.isNaN()
            && (d_minIncl ? v >= d_min : v > d_min) && (d_maxIncl ? v <= d_max : v < d_max);
    }

    /** The range in words, for the message on an invalid entry. */
    @Override
    public String toString() {
        return describe(d_min, d_max, d_minIncl, d_maxIncl);
    }

    static String describe(Object min, Object max, boolean minIncl, boolean maxIncl) {
        String lo = (minIncl ? "at least " : "greater than ") + min;
        if (max instanceof Number && Double.isInfinite(((Number) max).doubleValue())) return lo;
        return lo + " and " + (maxIncl ? "at most " : "less than ") + max;
    }
}
