/*
 * Stand-in for JScience 3's org.jscience.physics.units.Unit, which no registry serves.
 * Every call is handed on to JScience 4.3.1's javax.measure.unit.Unit.
 */
package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.converter.UnitConverter;

/** A unit of measure; wraps a JScience 4 unit. */
public final class Unit<Q> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The dimensionless unit. */
    public static final Unit<?> ONE = new Unit<>(javax.measure.unit.Unit.ONE);

    private final javax.measure.unit.Unit<?> d_unit;

    Unit(javax.measure.unit.Unit<?> unit) {
        d_unit = unit;
    }

    /** The JScience 4 unit this stands for. */
    public javax.measure.unit.Unit<?> getUnit() { return d_unit; }

    public Unit<?> divide(Unit<?> that) { return new Unit<>(d_unit.divide(that.d_unit)); }

    public Unit<?> pow(int n) { return new Unit<>(d_unit.pow(n)); }

    /** The converter from this unit to the given one. */
    public UnitConverter getConverterTo(Unit<?> that) { return d_unit.getConverterTo(that.d_unit); }

    /** This unit's system-wide standard unit (its SI base or derived unit). */
    public Unit<?> getStandardUnit() { return new Unit<>(d_unit.getStandardUnit()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Unit && d_unit.equals(((Unit<?>) o).d_unit);
    }

    @Override
    public int hashCode() { return d_unit.hashCode(); }

    @Override
    public String toString() { return d_unit.toString(); }
}
