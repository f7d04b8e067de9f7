/*
 * Stand-in for thunderheadeng.gui.ValueFields (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.IntVR;

/** Makes value fields for numbers and for values with units. */
public final class ValueFields {

    private ValueFields() {
    }

    /** A field for a whole number in the range. */
    public static ValueField<Integer> intFld(IntVR range) {
        return new ValueField<>(null, Integer::valueOf, String::valueOf, range);
    }

    /** A field for a real number in the range. */
    public static ValueField<Double> doubleFld(DoubleVR range) {
        return new ValueField<>(null, Double::valueOf, ValueFields::format, range);
    }

    /** A field for a value with a unit, shown and entered in the unit the source gives. */
    public static ValueField<UnitDouble> udFld(Supplier<Unit<?>> unitSource) {
        return udFld(null, null, unitSource);
    }

    /** A field for a value with a unit, first holding value in the given unit. */
    public static ValueField<UnitDouble> udFld(double value, Unit<?> unit, Supplier<Unit<?>> unitSource) {
        return udFld(new UnitDouble(value, unit), null, unitSource);
    }

    /**
     * A field for a value with a unit, shown and entered in the unit the source gives: the number,
     * then optionally that unit's symbol.
     */
    public static ValueField<UnitDouble> udFld(UnitDouble value, UnitDoubleVR range, Supplier<Unit<?>> unitSource) {
        Function<String, UnitDouble> parse = text -> {
            Unit<?> unit = unitSource.get();
            String[] parts = text.split("\\s+", 2);
            if (parts.length > 1 && !parts[1].equals(unit.toString())) return null;
            return new UnitDouble(Double.parseDouble(parts[0]), unit);
        };
        Function<UnitDouble, String> format = v -> {
            Unit<?> unit = unitSource.get();
            return format(v.getValue(unit)) + " " + unit;
        };
        Predicate<UnitDouble> r = range;
        return new ValueField<>(value, parse, format, r);
    }

    /** A number in at most ten significant digits, without trailing zeros. */
    static String format(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return String.valueOf(v);
        return BigDecimal.valueOf(v).round(new MathContext(10)).stripTrailingZeros().toPlainString();
    }
}
