package eltabex.domain.boundcond.surf;

import java.util.Objects;

import eltabex.domain.ramp.Ramp;

import thunderheadeng.units.UnitDouble;

/**
 * The description of a surface that burns: a heat release rate per area (HRRPUA) or a fuel mass
 * loss rate per area (MLRPUA), reached over a ramp (RAMP_Q) or a ramp-up time (TAU_Q).
 */
public class BurnerSurfDesc extends ASurfDesc {

	static final long serialVersionUID = 1L;

	/** How the burning rate is given. */
	public enum RateType {
		/** Heat release rate per area, kW/m2. */
		HRRPUA,
		/** Fuel mass loss rate per area, kg/m2/s. */
		MLRPUA
	}

	private final RateType d_type;

	private final UnitDouble d_rate;

	/** The time ramp of the rate as a fraction of it, or null. */
	private final Ramp d_ramp;

	/** The ramp-up time, or null for the FDS default. */
	private final UnitDouble d_tau;

	/**
	 * Stored as given; a null ramp means none, and a null tau means the FDS default.
	 */
	public BurnerSurfDesc(RateType type, UnitDouble rate, Ramp ramp, UnitDouble tau) {
		d_type = type;
		d_rate = rate;
		d_ramp = ramp;
		d_tau = tau;
	}

	public RateType getRateType() { return d_type; }

	/** The rate, in the unit of the FDS field its type names. */
	public UnitDouble getRate() { return d_rate; }

	/** The time ramp of the rate (RAMP_Q), or null. */
	public Ramp getRamp() { return d_ramp; }

	/** The ramp-up time (TAU_Q), or null for the FDS default. */
	public UnitDouble getTau() { return d_tau; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BurnerSurfDesc)) return false;
		BurnerSurfDesc b = (BurnerSurfDesc) o;
		// The ramp is a model object and is compared by identity; the rate and tau are compared by
		// value.
		return d_type == b.d_type && Objects.equals(d_rate, b.d_rate) && d_ramp == b.d_ramp && Objects.equals(d_tau, b.d_tau);
	}

	@Override
	public int hashCode() {
		// Leaves out the ramp. Equal descriptions still hash alike, as the hash uses only fields
		// that equals also checks.
		return Objects.hash(d_type, d_rate, d_tau);
	}
}
