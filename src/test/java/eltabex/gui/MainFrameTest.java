package eltabex.gui;

import static eltabex.gui.PreferencesDialogTest.button;
import static eltabex.gui.PreferencesDialogTest.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Timer;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroPrefs;

/** The main window imports an FDS file, saves it as a model file and opens that again; backup on open and autosave. */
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
		if (d_frame != null) onEdt(d_frame::dispose);
	}

	/** The tree's group of the name, as "group: member, member". */
	private static String group(TreeModel tree, String name) {
		Object root = tree.getRoot();
		for (int i = 0; i < tree.getChildCount(root); i++) {
			Object g = tree.getChild(root, i);
			if (!g.toString().equals(name)) continue;
			StringBuilder sb = new StringBuilder(name + ":");
			for (int k = 0; k < tree.getChildCount(g); k++) sb.append(k == 0 ? " " : ", ").append(tree.getChild(g, k));
			return sb.toString();
		}
		return null;
	}

	@Test(timeout = 60000)
	public void importSaveAndReopen() throws Exception {
		File fds = tmp.newFile("case.fds");
		Files.write(fds.toPath(), ("&HEAD CHID='case' /\n&MESH ID='M1', IJK=10,10,4, XB=0,2,0,2,0,0.8 /\n"
			+ "&OBST ID='BOX', XB=0.4,0.8,0.4,0.8,0,0.4, SURF_ID='INERT' /\n&TAIL /\n").getBytes("UTF-8"));
		File model = new File(tmp.getRoot(), "case." + MainFrame.MODEL_EXT);
		onEdt(() -> {
			EltaBex app = new EltaBex("EltaBex", null, null);
			d_frame = app.openMainFrame();
			assertTrue(d_frame.importFDS(fds));
			TreeModel tree = d_frame.getTree().getModel();
			assertEquals("Meshes: M1", group(tree, "Meshes"));
			assertEquals("Model: BOX", group(tree, "Model"));

			d_frame.saveFile(model);
			d_frame.newModel();
			assertEquals(null, group(d_frame.getTree().getModel(), "Meshes"));

			d_frame.openFile(model);
			tree = d_frame.getTree().getModel();
			assertEquals("Meshes: M1", group(tree, "Meshes"));
			assertEquals("Model: BOX", group(tree, "Model"));
			assertEquals(1, app.getMediator().getGridManager().flatten().size());
			assertEquals("EltaBex - " + model.getName(), d_frame.getTitle());
			// the recent files: the model file, then the FDS file
			assertEquals(2, app.getMRUMenu().getItemCount());
		});
	}

	@Test(timeout = 60000)
	public void openMakesABackup() throws Exception {
		File model = new File(tmp.getRoot(), "case." + MainFrame.MODEL_EXT);
		PyroPrefs.put(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN, true);
		onEdt(() -> {
			d_frame = new EltaBex("EltaBex", null, null).openMainFrame();
			d_frame.saveFile(model);
			d_frame.openOrImport(model);
		});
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
			Timer ok = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof PreferencesDialog && w.isShowing()) button(w, "OK").doClick();
				}
			});
			ok.start();
			d_frame.showPreferences();
			ok.stop();
		});
		assertTrue(model.delete());
		while (!model.exists()) Thread.sleep(50);
	}
}
