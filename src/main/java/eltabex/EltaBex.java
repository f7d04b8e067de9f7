package eltabex;

import java.awt.Frame;
import java.io.File;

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
		if (s_app == null) s_app = new EltaBex("EltaBex", null, null);
		return s_app;
	}

	/**
	 * Makes the running application, as a host program that loads models does: with no active
	 * frame it has no window.
	 *
	 * @param appName the name the application is known by
	 * @param installDir the folder the application is installed in, or null
	 * @param activeFrame the host's window that dialogs belong to, or null
	 */
	public EltaBex(String appName, File installDir, Frame activeFrame) {
		synchronized (EltaBex.class) {
			s_app = this;
		}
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
