package eltabex;

/** Versions the program is made for. */
public final class Version {

	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private Version() {}

	/** The FDS version the program writes for. */
	public static final FDSVersion FDS_DESIGN = new FDSVersion(6, 9);
}
