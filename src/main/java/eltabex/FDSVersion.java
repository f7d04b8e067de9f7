package eltabex;

import java.io.Serializable;

/** A version of FDS, by its major and minor numbers. */
public final class FDSVersion implements Serializable {

	static final long serialVersionUID = 1L;

	public final int major;

	public final int minor;

	public FDSVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String toString() {
		return "FDS " + major + "." + minor;
	}
}
