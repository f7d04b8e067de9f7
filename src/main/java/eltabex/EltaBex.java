package eltabex;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import eltabex.gui.FileChoosers;
import eltabex.gui.MRUMenu;
import eltabex.gui.MainFrame;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.CheckForUpdatesAction;
import eltabex.io.fds.FDSRenderProps;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.scene3d.gui.Scene3DView;
import thunderheadeng.util.TypedProp;

/** The application: the model being edited, the preferences, and the main window when there is one. */
public class EltaBex extends Application {

	/** Whether FDS 7 output (immersed boundary geometry) is written; follows the FDS compatibility preference. */
	public static boolean FDS7 = false;

	private static final FileChoosers s_fileChoosers = new FileChoosers();

	private final Frame d_activeFrame;

	private final FDSRenderProps d_fdsRenderProps = new FDSRenderProps();

	private final Scene3DView d_3dView = new Scene3DView();

	private PyroMod d_model;

	private MRUMenu d_mruMenu;

	private MainFrame d_mainFrame;

	/** Starts the program: the main window, with the model file or FDS file named first on the command line. */
	public static void main(String[] args) {
		// Everything at start runs on the Swing event thread, since it makes and shows windows.
		SwingUtilities.invokeLater(() -> {
			EltaBex app = new EltaBex("EltaBex", null, null);
			// The splash is shown before the main window is built, so it is up while the window is
			// made.
			JWindow splash = PyroPrefs.getBoolean(PROP_SHOWSPLASH) ? showSplash() : null;
			MainFrame frame = app.openMainFrame();
			if (splash != null) {
				// A one-shot timer on the event thread closes the splash 1.5 s after the main
				// window is shown.
				Timer t = new Timer(1500, e -> splash.dispose());
				t.setRepeats(false);
				t.start();
			}
			// Only the first argument is opened. Any further ones are not used.
			if (args.length > 0) frame.openOrImport(new File(args[0]));
			// This is queued behind the current event, so the update check runs only after the
			// start-up work above is done.
			SwingUtilities.invokeLater(() -> CheckForUpdatesAction.checkOnStart(frame));
		});
	}

	private static JWindow showSplash() {
		JWindow w = new JWindow();
		w.getContentPane().add(new JLabel(PyroGuiUtil.loadEltaBexIcon("PyroSplash2.jpg")));
		w.pack();
		w.setLocationRelativeTo(null);
		w.setVisible(true);
		return w;
	}

	/** Makes the main window and shows it. */
	public MainFrame openMainFrame() {
		d_mainFrame = new MainFrame(this);
		d_mainFrame.setVisible(true);
		return d_mainFrame;
	}

	/** The running application; made, without a window, on first use. */
	public static EltaBex getApp() {
		// The lock keeps two threads from each making an application. The new one is not kept here
		// but read back through Application.getApp.
		synchronized (Application.class) {
			if (!(Application.getApp() instanceof EltaBex)) new EltaBex("EltaBex", null, null);
			return (EltaBex) Application.getApp();
		}
	}

	/**
	 * Makes the running application, as a host program that loads models does: with no active
	 * frame it has no window. The FDS compatibility and number format follow the preferences.
	 *
	 * @param appName the name the application is known by
	 * @param installDir the folder the application is installed in, or null
	 * @param activeFrame the host's window that dialogs belong to, or null
	 */
	public EltaBex(String appName, File installDir, Frame activeFrame) {
		d_activeFrame = activeFrame;
		// FDS7 is static, so making an application sets it anew for the whole program from the
		// preferences.
		FDS7 = getFDSCompability().major >= 7;
		d_fdsRenderProps.setDecimalFormatter(PyroPrefs.getBoolean(PyroPrefs.FDSFormatGeneral)
			? new FDSRenderProps.GeneralFormatter(PyroPrefs.getInt(PyroPrefs.FDSFormatGenPrecision))
			: new FDSRenderProps.ScientificFormatter());
	}

	/** The model being edited. */
	public synchronized PyroMod getMediator() {
		if (d_model == null) d_model = new PyroMod();
		return d_model;
	}

	/** Makes the model the one being edited. */
	public synchronized void setMediator(PyroMod model) {
		d_model = model;
	}

	/** How FDS records are written. */
	public FDSRenderProps getFDSRenderProps() {
		return d_fdsRenderProps;
	}

	/** The unit system values are shown in. */
	public UnitSystem getUnitSystem() {
		return SIUS.getInstance();
	}

	@Override
	public JFrame getMainFrame() {
		return d_mainFrame;
	}

	@Override
	public Frame getActiveFrame() {
		// Dialogs belong to the host's window when one is given. Otherwise they belong to the main
		// window, which is null until openMainFrame.
		return d_activeFrame != null ? d_activeFrame : d_mainFrame;
	}

	/** The recent files menu. */
	public synchronized MRUMenu getMRUMenu() {
		if (d_mruMenu == null) d_mruMenu = new MRUMenu();
		return d_mruMenu;
	}

	/** The preferences. */
	public PyroPrefs getPrefs() {
		return PyroPrefs.instance();
	}

	/**
	 * Sets a preference; it is written by the next save of the preferences.
	 *
	 * @param isDefault whether the value is the preference's default, which is then not kept
	 */
	public static <T> void setPref(TypedProp<T> prop, T value, boolean isDefault) {
		// A default is removed rather than stored, so a later change of the default reaches this
		// preference too.
		if (isDefault) PyroPrefs.instance().remove(prop);
		else PyroPrefs.put(prop, value);
	}

	/** Writes the preferences, with the FDS number format, to their file and tells the model they changed. */
	public void superSavePreferences() {
		FDSRenderProps.IDecimalFormatter f = d_fdsRenderProps.getDecimalFormatter();
		// The formatter in use is stored first, so the saved file holds the current number format.
		setPref(PyroPrefs.FDSFormatGeneral, f instanceof FDSRenderProps.GeneralFormatter, false);
		if (f instanceof FDSRenderProps.GeneralFormatter) {
			setPref(PyroPrefs.FDSFormatGenPrecision, ((FDSRenderProps.GeneralFormatter) f).precision, false);
		}
		PyroPrefs.save();
		// The event is sent after the save, so listeners that reread the preferences see the
		// written values.
		getMediator().changedEvt(PyroMod.EVT_PREFS_CHANGED);
	}

	/** The FDS version written for, as the preferences hold it; the design version when unknown. */
	public FDSVersion getFDSCompability() {
		// The stored text is matched against toString of each supported version, for example
		// "7.0". Unset or unknown text falls through to the design version.
		String s = PyroPrefs.instance().get(PyroPrefs.FDS_COMPABILITY);
		for (FDSVersion v : FDSVersion.getSupported()) {
			if (v.toString().equals(s)) return v;
		}
		return Version.FDS_DESIGN;
	}

	/**
	 * Sets the FDS version written for: FDS 7 writes obstructions as immersed boundary geometry
	 * (GEOM), earlier versions as blocks (OBST). The model's rasterization follows at once.
	 */
	public void setFDSCompability(FDSVersion version) {
		setPref(PyroPrefs.FDS_COMPABILITY, version.toString(), false);
		FDS7 = version.major >= 7;
		PyroMod model = getMediator();
		// The options are replaced only when they differ, since setRastOptions always sends a
		// model change event.
		if (model.getRastOptions().immersedBoundary != FDS7) {
			model.setRastOptions(model.getRastOptions().setImmersedBoundary(FDS7));
		}
	}

	/** Whether the program runs on a 64-bit platform. */
	public static boolean is64Bit() {
		// This matches names such as "amd64" and "x86_64". A missing property counts as "", which
		// is not 64-bit.
		return System.getProperty("os.arch", "").contains("64");
	}

	/** The file choosers. */
	public static FileChoosers getFilenames() {
		return s_fileChoosers;
	}

	/** The 3D view. */
	public Scene3DView get3DView() {
		return d_3dView;
	}
}
