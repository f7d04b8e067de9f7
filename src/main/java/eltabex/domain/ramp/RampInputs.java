package eltabex.domain.ramp;

/** The inputs ramps run over. */
public enum RampInputs implements IRampInput {
	/**
	 * Time and temperature both write T; the field alone does not tell them apart.
	 */
	TIME("T"),
	TEMPERATURE("T"),
	/** A distance along x, as for spatial ramps. */
	DISTANCE_X("X"),
	/** A height. */
	DISTANCE_Z("Z");

	private final String d_field;

	RampInputs(String field) {
		d_field = field;
	}

	@Override
	public String getFDSField() { return d_field; }
}
