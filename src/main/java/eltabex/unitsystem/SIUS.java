/*
 * Wraps raw numbers in SI units by unit code through one shared instance, so newud can build a
 * value in the unit of its code without the caller choosing a unit.
 */
package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/** The SI unit system, with temperatures in degrees Celsius as FDS takes them. */
public class SIUS extends UnitSystem {

	private static final SIUS INSTANCE = new SIUS();

	/**
	 * Kilowatts, the base of the heat release rates per area (code 22) and per volume (code 25).
	 */
	private static final Unit<?> KW = SI.KILO(SI.WATT);

	/**
	 * Kilojoules per kilogram, used as is for heat of combustion (48) and divided by kelvin for
	 * specific heat (11).
	 */
	private static final Unit<?> KJ_PER_KG = SI.KILO(SI.JOULE).divide(SI.KILOGRAM);

	public static SIUS getInstance() { return INSTANCE; }

	/** A value in the SI unit of the given unit code. */
	public static UnitDouble newud(double v, int code) {
		return new UnitDouble(v, INSTANCE.getUnit(code));
	}

	@Override
	public Unit<?> getUnit(int code) {
		switch (code) {
			case 1: return SI.CELSIUS;
			case 2: return SI.SECOND;
			case 4: return SI.KILOGRAM.divide(SI.METER.pow(3));
			case 11: return KJ_PER_KG.divide(SI.KELVIN);
			// Mass fraction, dimensionless and volume fraction all share the unit one, so such
			// values differ only in their code.
			case 18: case 28: case 87: return Unit.ONE;
			case 22: return KW.divide(SI.METER.pow(2));
			case 25: return KW.divide(SI.METER.pow(3));
			case 27: return SI.METER.pow(2).divide(SI.SECOND);
			case 29: return NonSI.DEGREE_ANGLE;
			case 41: return SI.KILOGRAM.divide(SI.METER).divide(SI.SECOND);
			case 48: return KJ_PER_KG;
			// Any code not listed fails here, and so does newud for that code.
			default: throw new IllegalArgumentException("unit code " + code);
		}
	}

	@Override
	public Unit<?> getMolecularWeightUnit() {
		return SI.GRAM.divide(SI.MOLE);
	}

	@Override
	public Unit<?> getLengthUnit() {
		return SI.METER;
	}
}
