/*
 * Stand-in for thunderheadeng.units.UnitDouble (the maker's library, not to be had):
 * a number with its unit, converted by JScience.
 */
package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

/** An immutable value with a unit. */
public final class UnitDouble implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double d_value;

    private final Unit<?> d_unit;

    public UnitDouble(double value, Unit<?> unit) {
        d_value = value;
        d_unit = unit;
    }

    /** The value as stored, in its own unit. */
    public double getRawValue() { return d_value; }

    public Unit<?> getUnit() { return d_unit; }

    /** The value converted to the given unit. */
    public double getValue(Unit<?> unit) {
        return d_unit.equals(unit) ? d_value : d_unit.getConverterTo(unit).convert(d_value);
    }

    /** The value converted to the given unit. */
    public double get(Unit<?> unit) {
        return getValue(unit);
    }

    /** The value in the standard (SI) unit of its dimension. */
    public double getValueNoUnit() {
        return getValue(d_unit.getStandardUnit());
    }

    /** The sum, in this value's unit. */
    public UnitDouble add(UnitDouble v) {
        return new UnitDouble(d_value + v.getValue(d_unit), d_unit);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnitDouble)) return false;
        UnitDouble b = (UnitDouble) o;
        return Double.compare(d_value, b.d_value) == 0 && d_unit.equals(b.d_unit);
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(d_value) + d_unit.hashCode();
    }

    @Override
    public String toString() {
        return d_value + " " + d_unit;
    }
}
