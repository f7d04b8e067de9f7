/*
 * Drives the preferences dialog on the Swing event thread, with user.home pointed at a temporary
 * folder so preferences are read from and written to a fresh place. One test ticks boxes and fills
 * value fields, saves, then reloads PyroPrefs and builds a new application to check that both the
 * values and their effects survive. The other test picks an FDS version in the combo box and
 * renders a model holding a GEOM, to see whether GEOM or OBST records come out. Helpers find
 * components by type, depth first, and run bodies on the event thread, rethrowing their exceptions
 * on the test thread.
 */
package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.FDSVersion;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.v6.parsers.FDS6Parser;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.util.PropertySet;

/** Preferences: values saved through the dialog hold across a restart; the FDS compatibility picks OBST or GEOM output. */
public class PreferencesDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	@Before
	public void setUp() {
		// Skips the test, rather than failing it, where there is no display, because the dialog
		// and application windows need one.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		d_home = System.getProperty("user.home");
		// PyroPrefs is reloaded after the switch so preferences come from the empty temporary home
		// and not the real one.
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroPrefs.reload();
	}

	@After
	public void tearDown() {
		// d_home is still null when the assumption skipped the test before saving it, and
		// System.setProperty throws on a null value.
		if (d_home != null) System.setProperty("user.home", d_home);
		// EltaBex.FDS7 is static and is set by saving the dialog's FDS version, so it is cleared
		// here to keep later tests from seeing it.
		EltaBex.FDS7 = false;
	}

	interface Body {
		void run() throws Exception;
	}

	/**
	 * Exceptions thrown by the body are caught on the event thread and rethrown unchanged here.
	 * Errors such as failed assertions are not caught; invokeAndWait passes them on wrapped in an
	 * InvocationTargetException.
	 */
	static void onEdt(Body body) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	/** The components of the type in the container, depth first. */
	static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component comp : c.getComponents()) {
			// A match is added before its children are searched, so a matching container comes
			// before what it holds. The tests index into the list in this order.
			if (type.isInstance(comp)) found.add(type.cast(comp));
			if (comp instanceof Container) find((Container) comp, type, found);
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		// Takes the first button whose text equals the label. If none matches, get throws
		// NoSuchElementException and the test fails.
		return find(c, AbstractButton.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static PreferencesDialog dialog() {
		return new PreferencesDialog(PropertySet::new, PyroPrefs::instance);
	}

	@Test(timeout = 60000)
	public void valuesHoldAcrossARestart() throws Exception {
		onEdt(() -> {
			// The application exists before the dialog saves, so the checks that follow can see
			// the saved values already applied to it.
			EltaBex app = new EltaBex("EltaBex", null, null);
			PreferencesDialog dlg = dialog();
			button(dlg, "Output GE1 file").setSelected(false);
			button(dlg, "Autosave:").setSelected(true);
			button(dlg, "Format FDS file for easy reading").setSelected(false);
			@SuppressWarnings("rawtypes")
			List<ValueField> fields = find(dlg, ValueField.class, new ArrayList<>());
			// Field order follows the depth-first search: index 1 is the field checked below as
			// the MRU menu size, and index 2 is the autosave interval, later read back as 120.
			fields.get(1).setText("5");
			fields.get(2).setText("120 s");
			// The typed texts, including the unit in "120 s", must be accepted before they are
			// saved.
			assertTrue(dlg.validateData(false, false));
			dlg.saveData();
			dlg.dispose();
			// at once
			assertEquals(5, app.getMRUMenu().getNumMenuItems());
			assertTrue(app.getFDSRenderProps().getDecimalFormatter() instanceof FDSRenderProps.ScientificFormatter);
		});
		// Reloading reads what saveData wrote under the temporary home, so the second block sees
		// only saved values.
		PyroPrefs.reload();
		onEdt(() -> {
			EltaBex app = new EltaBex("EltaBex", null, null);
			assertFalse(PyroPrefs.getBoolean(PyroPrefs.RESULTS_WRITEGE1));
			assertTrue(PyroPrefs.getBoolean(PyroPrefs.PREF_USEAUTOSAVE));
			// The "120 s" text is stored as a plain number of seconds.
			assertEquals(120, PyroPrefs.getDouble(PyroPrefs.PREF_AUTOSAVE_INTERVAL), 1e-9);
			assertEquals(5, app.getMRUMenu().getNumMenuItems());
			assertTrue(app.getFDSRenderProps().getDecimalFormatter() instanceof FDSRenderProps.ScientificFormatter);
			PreferencesDialog dlg = dialog();
			assertFalse(button(dlg, "Output GE1 file").isSelected());
			assertEquals("5", find(dlg, ValueField.class, new ArrayList<>()).get(1).getText());
			dlg.dispose();
		});
	}

	/** Selects the FDS version in Preferences, saves, and exports the model. */
	private String exportFor(FDSVersion version, File out) throws Exception {
		onEdt(() -> {
			PreferencesDialog dlg = dialog();
			guiComboBox<?> combo = find(dlg, guiComboBox.class, new ArrayList<>()).stream()
				.filter(c -> c.getItemAt(0) instanceof FDSVersion).findFirst().get();
			combo.setSelectedItem(version);
			dlg.saveData();
			dlg.dispose();
		});
		PyroMod model = EltaBex.getApp().getMediator();
		new eltabex.io.fds.v6.renderers.FDS6Renderer(model, EltaBex.getApp().getFDSRenderProps()).renderFile(out);
		// The file text is read back as UTF-8 for the record checks.
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	@Test(timeout = 60000)
	public void fdsCompabilityPicksGeomOrObst() throws Exception {
		EltaBex app = new EltaBex("EltaBex", null, null);
		// The mesh is 2 m by 2 m by 0.8 m. The GEOM is a 0.4 m cube made of 12 triangles, each
		// FACES entry giving three vertex indices and a surface index.
		new FDS6Parser().parseBuffer("&MESH ID='M', IJK=10,10,4, XB=0,2,0,2,0,0.8 /\n"
			+ "&GEOM ID='BOX', SURF_ID='INERT', VERTS=0.4,0.4,0, 0.8,0.4,0, 0.4,0.8,0, 0.8,0.8,0,"
			+ " 0.4,0.4,0.4, 0.8,0.4,0.4, 0.4,0.8,0.4, 0.8,0.8,0.4, FACES=1,5,7,1, 1,7,3,1, 2,4,8,1, 2,8,6,1,"
			+ " 1,2,6,1, 1,6,5,1, 3,7,8,1, 3,8,4,1, 1,3,4,1, 1,4,2,1, 5,6,8,1, 5,8,7,1 /\n", app.getMediator());

		// Version 7.0 sets the static flag, and the GEOM stays a GEOM.
		String fds7 = exportFor(new FDSVersion(7, 0), new File(tmp.getRoot(), "a.fds"));
		assertTrue(EltaBex.FDS7);
		assertTrue(fds7, fds7.contains("&GEOM") && !fds7.contains("&OBST"));

		// Below 7 the same shape is written as OBST records, and the flag is cleared. Each
		// assertion's message is the file text, so a failure shows what was written.
		String fds6 = exportFor(new FDSVersion(6, 9), new File(tmp.getRoot(), "b.fds"));
		assertFalse(EltaBex.FDS7);
		assertTrue(fds6, fds6.contains("&OBST") && !fds6.contains("&GEOM"));
	}
}
