package eltabex;

import thunderheadeng.util.VersionUtil;

/**
 * The licence manager the update panel is given. No licence key ships with the program and none
 * is written, so no licence is ever valid.
 */
public final class EltaBexLM implements VersionUtil.ILicenseManager {

	private static final EltaBexLM s_instance = new EltaBexLM();

	/**
	 * The constructor is private, so getInstance's object is the only one.
	 */
	private EltaBexLM() {}

	/** The program's licence manager. */
	public static EltaBexLM getInstance() {
		return s_instance;
	}

	/** Always false: there is no licence key to check. */
	@Override
	public boolean isLicenseValid() {
		return false;
	}
}
