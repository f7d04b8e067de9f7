package eltabex.gui;

import static eltabex.gui.PreferencesDialogTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroPrefs;

/** The main window imports an FDS file, saves it as a model file and opens that again. */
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
}
