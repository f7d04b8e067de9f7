package eltabex.domain.variant;

import thunderheadeng.units.UnitDouble;

/** A constant in the unit of the given unit code. */
public class ConstProfile extends VariantProfile.Choice {

	/** The unit code of the value (see SIUS). */
	public final int unitCode;

	/** The value first offered; null for none. */
	public final UnitDouble def;

	public ConstProfile(String label, int unitCode, UnitDouble def) {
		super(label);
		this.unitCode = unitCode;
		this.def = def;
	}

	@Override
	public Variant getInitial() {
		// A null def gives a constant holding null, which is not equal to Variant.DEFAULT.
		return Variant.constant(def);
	}
}
