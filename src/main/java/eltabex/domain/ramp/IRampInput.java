package eltabex.domain.ramp;

/** What a ramp's first column runs over. */
public interface IRampInput {

	/** The FDS field of the first column: T, X or Z. */
	String getFDSField();
}
