package eltabex;

import eltabex.io.fds.FDSRenderProps;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

/** The application. */
public class EltaBex {

	/** Whether FDS 7 output (immersed boundary geometry) is written. */
	public static boolean FDS7 = false;

	private static EltaBex s_app;

	/** The running application; made, without a window, on first use. */
	public static synchronized EltaBex getApp() {
		if (s_app == null) s_app = new EltaBex();
		return s_app;
	}

	private final FDSRenderProps d_fdsRenderProps = new FDSRenderProps();

	/** How FDS records are written. */
	public FDSRenderProps getFDSRenderProps() {
		return d_fdsRenderProps;
	}

	/** The unit system values are shown in. */
	public UnitSystem getUnitSystem() {
		return SIUS.getInstance();
	}
}
