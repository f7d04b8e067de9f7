package eltabex.unitsystem;

import java.util.function.Supplier;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;

/**
 * The units in which values are shown and entered. Quantities are named by unit codes:
 * 1 temperature, 2 time, 4 density, 11 specific heat, 18 mass fraction, 22 heat release per
 * area, 25 heat release per volume, 27 diffusivity, 28 dimensionless, 29 angle, 41 viscosity,
 * 48 heat of combustion, 87 volume fraction.
 */
public abstract class UnitSystem {

	/** Gives the unit the running application shows the quantity of the given code in. */
	public static Supplier<Unit<?>> getSource(int code) {
		// The unit is looked up on each call, so a change of the application's unit system is
		// picked up; the application must be running.
		return () -> EltaBex.getApp().getUnitSystem().getUnit(code);
	}

	/** The unit of the quantity with the given code. */
	public abstract Unit<?> getUnit(int code);

	public abstract Unit<?> getMolecularWeightUnit();

	/** The unit of lengths. */
	public abstract Unit<?> getLengthUnit();

	/**
	 * Shorthand for code 18, mass fraction.
	 */
	public Unit<?> getMassFractionUnit() { return getUnit(18); }

	/**
	 * Shorthand for code 87, volume fraction.
	 */
	public Unit<?> getVolumeFractionUnit() { return getUnit(87); }

	/**
	 * Shorthand for code 48, heat of combustion.
	 */
	public Unit<?> getHeatOfCombustion() { return getUnit(48); }
}
