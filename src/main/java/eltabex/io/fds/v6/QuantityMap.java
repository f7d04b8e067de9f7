package eltabex.io.fds.v6;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.io.fds.FDSRenderRecord;

/**
 * The FDS output quantities by FDS name, shared by the renderers of one file: one record a
 * quantity, made when a renderer first meets its name, so a quantity FDS adds later is written
 * as well.
 */
public class QuantityMap {

	/**
	 * The FDS output quantities that need a reaction: FDS computes them from the fuel, the
	 * mixture fraction, the heat the reaction releases or the soot and products it makes.
	 */
	private static final Set<String> NEED_REACTION = new HashSet<>(Arrays.asList(
		"MIXTURE FRACTION", "HRRPUV", "HRR", "HRRPUA", "BURNING RATE", "FUEL MASS FRACTION",
		"EXTINCTION COEFFICIENT", "OPTICAL DENSITY", "VISIBILITY", "SOOT VOLUME FRACTION",
		"SOOT DENSITY", "CHAMBER OBSCURATION", "PATH OBSCURATION", "ASPIRATION", "FED", "FIC"));

	/** An FDS output quantity. */
	public static class Quantity {

		/** The quantity's FDS name (QUANTITY), or null for none. */
		public final String name;

		/** Whether FDS computes the quantity only when a reaction is defined. */
		public final boolean mixFracOnly;

		Quantity(String name) {
			this.name = name;
			// The name is trimmed and upper-cased for the lookup only; the name kept is as given,
			// so "hrr " needs a reaction.
			this.mixFracOnly = name != null && NEED_REACTION.contains(name.trim().toUpperCase());
		}

		/** The quantity of the FDS name; for null, a quantity without name that needs nothing. */
		public static Quantity of(String name) {
			// Unlike get, this makes a new, unshared Quantity on every call; of(null) needs no
			// reaction.
			return new Quantity(name);
		}

		@Override
		public String toString() { return String.valueOf(name); }
	}

	/**
	 * Keyed by the exact name given, so "HRR" and "hrr" are separate entries.
	 */
	private final Map<String, Quantity> d_quantities = new HashMap<>();

	/** The quantity of the FDS name; null for null. */
	public Quantity get(String name) {
		// The same name always gives the same Quantity for the life of this map.
		return name == null ? null : d_quantities.computeIfAbsent(name, Quantity::new);
	}

	/** Writes the FDS name of the quantity to the field, such as QUANTITY; nothing for null. */
	public void render(FDSRenderRecord rec, String field, String name) {
		Quantity q = get(name);
		if (q != null) rec.setValue(field, q.name);
	}
}
