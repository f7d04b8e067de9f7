/*
 * Stand-in for thunderheadeng.units.UnitDoubleVR (the maker's library, not to be had).
 */
package thunderheadeng.units;

import java.util.function.Predicate;

/** A range of valid values with units, compared in the bound's unit. */
public class UnitDoubleVR implements Predicate<UnitDouble> {

    private final UnitDouble d_min;
    private final boolean d_inclusive;

    private UnitDoubleVR(UnitDouble min, boolean inclusive) {
        d_min = min;
        d_inclusive = inclusive;
    }

    /** Values above min (or equal to it, when inclusive). */
    public static UnitDoubleVR above(UnitDouble min, boolean inclusive) {
        return new UnitDoubleVR(min, inclusive);
    }

    @Override
    public boolean test(UnitDouble v) {
        if (v == null) return false;
        double x = v.getValue(d_min.getUnit());
        return d_inclusive ? x >= d_min.getRawValue() : x > d_min.getRawValue();
    }

    @Override
    public String toString() {
        return (d_inclusive ? "at least " : "greater than ") + d_min;
    }
}
