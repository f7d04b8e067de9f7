package eltabex.domain.variant;

/** A ramp of a value in the unit of the given unit code over one of the given inputs. */
public class DefRampProfile extends VariantProfile.Choice {

	/** What a ramp runs over. */
	public enum Input {
		TIME, HEAT
	}

	/** The unit code of the ramped value (see SIUS). */
	public final int unitCode;

	/**
	 * The inputs a ramp may run over. The array is kept as given, not copied.
	 */
	public final Input[] inputs;

	public DefRampProfile(String label, int unitCode, Input[] inputs) {
		super(label);
		this.unitCode = unitCode;
		this.inputs = inputs;
	}

	/** A ramp starts out as the default until one is chosen. */
	@Override
	public Variant getInitial() {
		return Variant.DEFAULT;
	}
}
