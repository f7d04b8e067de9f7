package eltabex.domain.boundcond.surf;

import java.awt.Color;

/** The surfaces FDS defines itself; every model holds one of each. */
public enum PredefSurf {
	/**
	 * Same color as Surface.DEFAULT_COLOR.
	 */
	INERT("INERT", new Color(255, 204, 102)),
	/**
	 * An alpha of 64 shows the surface as mostly transparent.
	 */
	OPEN("OPEN", new Color(255, 0, 255, 64)),
	MIRROR("MIRROR", new Color(128, 128, 128, 64)),
	PERIODIC("PERIODIC", new Color(0, 128, 255, 64)),
	HVAC("HVAC", new Color(128, 128, 128));

	private final String d_fdsName;

	private final Color d_color;

	PredefSurf(String fdsName, Color color) {
		d_fdsName = fdsName;
		d_color = color;
	}

	/** The surface's ID in FDS input. */
	public String getFDSName() { return d_fdsName; }

	/** The color the surface is shown with. */
	public Color getColor() { return d_color; }

	/** The predefined surface of the given FDS ID, or null. */
	public static PredefSurf fromFDSName(String name) {
		for (PredefSurf p : values()) {
			// An exact, case-sensitive match; a null name matches nothing and gives null.
			if (p.d_fdsName.equals(name)) return p;
		}
		return null;
	}
}
