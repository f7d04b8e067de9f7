/*
 * Stand-in for JScience 3's org.jscience.physics.units.NonSI, which no registry serves.
 * Every unit is JScience 4.3.1's javax.measure.unit.NonSI unit of the same name.
 */
package org.jscience.physics.units;

/** The non-SI units the program uses. */
public final class NonSI {

    private NonSI() {}

    public static final Unit<?> MINUTE = new Unit<>(javax.measure.unit.NonSI.MINUTE);
    public static final Unit<?> DEGREE_ANGLE = new Unit<>(javax.measure.unit.NonSI.DEGREE_ANGLE);
}
