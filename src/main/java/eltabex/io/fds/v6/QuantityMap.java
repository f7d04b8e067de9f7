package eltabex.io.fds.v6;

import java.util.HashMap;
import java.util.Map;

import eltabex.io.fds.FDSRenderRecord;

/**
 * The FDS output quantities by FDS name, shared by the renderers of one file: one record a
 * quantity, made when a renderer first meets its name, so a quantity FDS adds later is written
 * as well.
 */
public class QuantityMap {

	/** An FDS output quantity. */
	public static class Quantity {

		/** The quantity's FDS name (QUANTITY). */
		public final String name;

		Quantity(String name) {
			this.name = name;
		}

		@Override
		public String toString() { return name; }
	}

	private final Map<String, Quantity> d_quantities = new HashMap<>();

	/** The quantity of the FDS name; null for null. */
	public Quantity get(String name) {
		return name == null ? null : d_quantities.computeIfAbsent(name, Quantity::new);
	}

	/** Writes the FDS name of the quantity to the field, such as QUANTITY; nothing for null. */
	public void render(FDSRenderRecord rec, String field, String name) {
		Quantity q = get(name);
		if (q != null) rec.setValue(field, q.name);
	}
}
