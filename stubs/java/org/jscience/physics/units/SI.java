/*
 * Stand-in for JScience 3's org.jscience.physics.units.SI, which no registry serves.
 * Every unit is JScience 4.3.1's javax.measure.unit.SI unit of the same name.
 */
package org.jscience.physics.units;

/** The SI units the program uses. */
public final class SI {

    private SI() {}

    public static final Unit<?> METER = new Unit<>(javax.measure.unit.SI.METER);
    public static final Unit<?> KILOGRAM = new Unit<>(javax.measure.unit.SI.KILOGRAM);
    public static final Unit<?> GRAM = new Unit<>(javax.measure.unit.SI.GRAM);
    public static final Unit<?> SECOND = new Unit<>(javax.measure.unit.SI.SECOND);
    public static final Unit<?> MOLE = new Unit<>(javax.measure.unit.SI.MOLE);
    public static final Unit<?> KELVIN = new Unit<>(javax.measure.unit.SI.KELVIN);
    public static final Unit<?> CELSIUS = new Unit<>(javax.measure.unit.SI.CELSIUS);
    public static final Unit<?> WATT = new Unit<>(javax.measure.unit.SI.WATT);
    public static final Unit<?> JOULE = new Unit<>(javax.measure.unit.SI.JOULE);
    public static final Unit<?> RADIAN = new Unit<>(javax.measure.unit.SI.RADIAN);

    /** The unit times 1000. */
    public static Unit<?> KILO(Unit<?> unit) {
        return new Unit<>(unit.getUnit().times(1000));
    }
}
