/*
 * Opens the main window with a temporary folder as home and checks two file behaviours. Opening a
 * model with backups turned on writes a .bak file identical to the model. Turning on autosave
 * through the Preferences dialog writes the model file again after it is deleted. The frame is
 * created on the event thread through onEdt and disposed in teardown.
 */
package eltabex.gui;

import static eltabex.gui.PreferencesDialogTest.button;
import static eltabex.gui.PreferencesDialogTest.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Timer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroPrefs;

/** The main window's file handling: a backup on open, and autosave. */
public class MainFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	private MainFrame d_frame;

	@Before
	public void setUp() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroPrefs.reload();
	}

	@After
	public void tearDown() throws Exception {
		if (d_home != null) System.setProperty("user.home", d_home);
		// The frame is disposed on the event thread as well; d_frame stays null when setup was
		// skipped.
		if (d_frame != null) onEdt(d_frame::dispose);
	}

	@Test(timeout = 60000)
	public void openMakesABackup() throws Exception {
		File model = new File(tmp.getRoot(), "case." + MainFrame.MODEL_EXT);
		PyroPrefs.put(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN, true);
		onEdt(() -> {
			d_frame = new EltaBex("EltaBex", null, null).openMainFrame();
			// The model is saved first, so that there is a file to open and back up.
			d_frame.saveFile(model);
			d_frame.openOrImport(model);
		});
		// The backup path is the model path with .bak appended, and its bytes must match the
		// model's.
		assertArrayEquals(Files.readAllBytes(model.toPath()), Files.readAllBytes(new File(model.getPath() + ".bak").toPath()));
	}

	@Test(timeout = 60000)
	public void autosaveWritesTheModelToItsFile() throws Exception {
		File model = new File(tmp.getRoot(), "case." + MainFrame.MODEL_EXT);
		onEdt(() -> {
			d_frame = new EltaBex("EltaBex", null, null).openMainFrame();
			d_frame.saveFile(model);
			// Autosave on, every second, then OK in Preferences
			PyroPrefs.put(PyroPrefs.PREF_USEAUTOSAVE, true);
			PyroPrefs.put(PyroPrefs.PREF_AUTOSAVE_INTERVAL, 1.0);
			// OK is clicked from a timer started before showPreferences and stopped after that
			// call returns.
			Timer ok = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof PreferencesDialog && w.isShowing()) button(w, "OK").doClick();
				}
			});
			ok.start();
			d_frame.showPreferences();
			ok.stop();
		});
		// The file reappearing after the delete shows that autosave wrote it; the 60 s test
		// timeout bounds the wait.
		assertTrue(model.delete());
		while (!model.exists()) Thread.sleep(50);
	}
}
