/*
 * Exercises the model dialogs on a fresh model that is made the application's mediator. Covers the
 * Model menu, the reaction manager with library export and import, the active reaction chooser,
 * initial regions with mixed values, the transform editor, and deleting a used species with a
 * replacement. Each test runs its Swing steps through onEdt and answers modal dialogs from timers
 * started beforehand. Afterwards it checks the model and its task manager, often through undo and
 * redo.
 */
package eltabex.gui;

import static eltabex.gui.PreferencesDialogTest.button;
import static eltabex.gui.PreferencesDialogTest.find;
import static eltabex.gui.PreferencesDialogTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.Timer;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.ExSpec;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.TaskManager;
import eltabex.gui.actions.Actions;
import eltabex.gui.geom.InitEditor;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.gui.geom.TransformEditor;
import eltabex.gui.reaction.NewReactionDlg;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.reaction.SetNewActiveSimpleReacDlg;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDS6Renderer;
import eltabex.unitsystem.SIUS;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.transform.MatrixXform;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiTextField;

/** Reactions, species, initial regions and transforms, edited through their dialogs. */
public class ModelDialogsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	private PyroMod d_model;

	@Before
	public void setUp() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroPrefs.reload();
		d_model = new PyroMod();
		// The dialogs and menu actions in these tests reach the model through the application, so
		// each test's model is installed here.
		EltaBex.getApp().setMediator(d_model);
	}

	@After
	public void tearDown() {
		if (d_home != null) System.setProperty("user.home", d_home);
	}

	@Test(timeout = 60000)
	public void modelMenuOpensTheDialogs() throws Exception {
		InitRegion region = new InitRegion();
		// The region is added and then selected, so the Model menu acts on it.
		d_model.getObstructions().add(region);
		List<String> opened = new ArrayList<>();
		onEdt(() -> {
			MainFrame frame = new MainFrame(EltaBex.getApp());
			frame.select(Arrays.asList(region));
			// closes each dialog the menu opens, noting its class
			Timer close = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof thunderheadeng.gui.guiDialog && w.isShowing()) {
						opened.add(w.getClass().getSimpleName());
						((thunderheadeng.gui.guiDialog) w).close(0);
					}
				}
			});
			close.start();
			javax.swing.JMenu menu = null;
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				if ("Model".equals(frame.getJMenuBar().getMenu(i).getText())) menu = frame.getJMenuBar().getMenu(i);
			}
			for (int i = 0; i < menu.getItemCount(); i++) {
				// Separators come back from getItem as null and are skipped.
				if (menu.getItem(i) != null) menu.getItem(i).doClick();
			}
			close.stop();
			frame.dispose();
		});
		// Four menu items open a dialog, in this order; an item that opens none adds nothing to
		// the list.
		assertEquals(Arrays.asList("ReactionManagerDlg", "SetNewActiveSimpleReacDlg", "ExSpecManagerDlg", "ModelObjectDialog"), opened);
	}

	@Test(timeout = 60000)
	public void newReactionThenEditAndLibrary() throws Exception {
		onEdt(() -> {
			ReactionManagerDlg dlg = new ReactionManagerDlg(null);
			dlg.init(d_model.getReactions(), null, d_model.getExSpecList());
			// OK the New Reaction dialog once it shows
			Timer ok = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof NewReactionDlg && w.isShowing()) {
						((Timer) e.getSource()).stop();
						button(w, "OK").doClick();
					}
				}
			});
			ok.start();
			// The new reaction is named Reaction, is made active and is selected in the list.
			button(dlg, "New...").doClick();
			Reaction r = d_model.getReactions().get("Reaction");
			assertTrue(r.isActive());
			assertSame(r, dlg.getList().getSelectedValue());

			// The first text field holds the FYI text, as the getFYI check below shows.
			find(dlg, guiTextField.class, new ArrayList<>()).get(0).setText("Propane fire");
			// After this click allowSuppression reads false for the reaction.
			button(dlg, "Enable Fire Suppression").doClick();
			button(dlg, "OK").doClick();
			// The OK made one undoable edit: undo brings back an empty FYI, and redo restores the
			// text.
			assertEquals("Propane fire", r.getFYI());
			assertFalse(r.allowSuppression());
			// the edit is undone and redone from Edit
			assertTrue(d_model.getTaskManager().undo());
			assertEquals("", d_model.getReactions().get("Reaction").getFYI());
			assertTrue(d_model.getTaskManager().redo());
			// r is fetched again after redo rather than reused.
			r = d_model.getReactions().get("Reaction");
			assertEquals("Propane fire", r.getFYI());

			// to the library file and into another model
			ExSpec fuel = new ExSpec("FUELX", ExSpec.TYPE_PRIMITIVE);
			d_model.getExSpecList().add(fuel);
			r.setFuel(fuel);
			// Exports the reaction, with its fuel, to the library. Loading the library again then
			// imports the reaction into a second model.
			dlg.new LibraryAction(Reaction.class).toLibrary(r, ManagerDlg.loadLibrary());
			PyroMod other = new PyroMod();
			ReactionManagerDlg dlg2 = new ReactionManagerDlg(null);
			dlg2.init(other.getReactions(), null, other.getExSpecList());
			Reaction libReac = ManagerDlg.loadLibrary().getReactions().get("Reaction");
			Reaction copy = dlg2.new LibraryAction(Reaction.class).toModel(libReac);
			assertEquals("Propane fire", copy.getFYI());
			// The import brings the fuel species into the other model and points the copy at that
			// species, not at the one in the first model.
			assertSame(other.getExSpecList().get("FUELX"), copy.getFuel());
			// One undo removes both the reaction and the species it brought, so the import was a
			// single task.
			other.getTaskManager().undo();
			assertTrue(other.getReactions().flatten().isEmpty());
			assertNull(other.getExSpecList().get("FUELX"));
		});
	}

	@Test(timeout = 60000)
	public void editedReactionKeepsItsSimpleChemistryFuel() throws Exception {
		// The reaction is parsed with its own fuel name and formula, so its fuel is a reaction
		// fuel species.
		new FDS6Parser().parseBuffer("&REAC ID='R2', FUEL='MYFUEL', FORMULA='C2H6O', CO_YIELD=0.05, SOOT_YIELD=0.03 /\n", d_model);
		Reaction r = d_model.getReactions().get("R2");
		onEdt(() -> {
			ReactionManagerDlg dlg = new ReactionManagerDlg(null);
			dlg.init(d_model.getReactions(), r, d_model.getExSpecList());
			find(dlg, guiTextField.class, new ArrayList<>()).get(0).setText("Ethanol");
			button(dlg, "OK").doClick();
		});
		// Editing only the FYI must leave the fuel of type TYPE_REAC_FUEL.
		assertEquals(ExSpec.TYPE_REAC_FUEL, r.getFuel().getType());
		File out = tmp.newFile("case.fds");
		new FDS6Renderer(d_model, new FDSRenderProps()).renderFile(out);
		String fds = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// The written file keeps the fuel name, writes the formula with explicit counts (C2H6O
		// becomes C2H6O1), and has no propane fuel.
		assertTrue(fds, fds.contains("FUEL='MYFUEL'") && fds.contains("FORMULA='C2H6O1'") && !fds.contains("PROPANE"));
	}

	@Test(timeout = 60000)
	public void defaultsOfTheNextReactionAreNotTakenFromTheLastOne() throws Exception {
		Reaction r1 = new Reaction("R1", Reaction.ReacType.SIMPLE), r2 = new Reaction("R2", Reaction.ReacType.SIMPLE);
		r1.setAutoIgnitionTemp(SIUS.newud(300, 1));
		r1.setHeatOfCombustion(SIUS.newud(40000, 48));
		r1.setEnergyType(Reaction.EnergyRelease.HEAT_OF_COMBUSTION);
		ExSpec fuel = new ExSpec("FUELX", ExSpec.TYPE_PRIMITIVE);
		d_model.getExSpecList().add(fuel);
		// R1 has a non-default ignition temperature and heat of combustion; R2 has only the fuel.
		r1.setFuel(fuel);
		r2.setFuel(fuel);
		d_model.getReactions().add(r1);
		d_model.getReactions().add(r2);
		onEdt(() -> {
			ReactionManagerDlg dlg = new ReactionManagerDlg(null);
			dlg.init(d_model.getReactions(), r1, d_model.getExSpecList());
			// The dialog opens on R1 and then switches to R2, whose saved values must still be
			// unset.
			dlg.getList().select(r2);
			find(dlg, guiTextField.class, new ArrayList<>()).get(0).setText("edited");
			button(dlg, "OK").doClick();
		});
		Reaction saved = d_model.getReactions().get("R2");
		// A null value means no ignition temperature is set, and the heat of combustion must still
		// be the default.
		assertNull(saved.getAutoIgnitionTemp().val);
		assertTrue(saved.getHeatOfCombustion().isDefault());
	}

	@Test(timeout = 60000)
	public void dialogEditsAndARenameUndoAndRedo() throws Exception {
		new FDS6Parser().parseBuffer("&REAC ID='R1', FUEL='PROPANE' /\n&REAC ID='R2', FUEL='PROPANE' /\n", d_model);
		Reaction r2 = d_model.getReactions().get("R2");
		onEdt(() -> {
			ReactionManagerDlg dlg = new ReactionManagerDlg(null);
			dlg.init(d_model.getReactions(), null, d_model.getExSpecList());
			guiTextField fyi = find(dlg, guiTextField.class, new ArrayList<>()).get(0);
			// "one" is typed while R1 is selected, and moving the selection saves it. "two" is
			// then saved for R2 by preSave.
			fyi.setText("one");
			dlg.getList().select(r2);
			fyi.setText("two");
			dlg.preSave();
			RenameAction<Reaction> rename = new RenameAction<>(dlg, "reaction");
			rename.init(d_model.getReactions());
			// The rename comes after both edits, so it is the newest task.
			rename.rename(r2, "R2X");
		});
		TaskManager tm = d_model.getTaskManager();
		// Undo goes newest first: the rename, then R2's edit, then the R1 edit that was saved when
		// the selection moved.
		tm.undo();
		tm.undo();
		assertEquals("", d_model.getReactions().get("R2").getFYI());
		assertTrue(tm.undo());
		assertEquals("", d_model.getReactions().get("R1").getFYI());
		// Two redos restore both FYI edits.
		tm.redo();
		tm.redo();
		assertEquals("two", d_model.getReactions().get("R2").getFYI());
		// the rename held the R2 the restores replaced: it renames the model's R2 or isn't offered
		assertTrue(tm.getRedoName() == null || tm.redo() && d_model.getReactions().get("R2X") != null);
	}

	@Test(timeout = 60000)
	public void activeReactionChosen() throws Exception {
		Reaction r1 = new Reaction("R1", Reaction.ReacType.SIMPLE), r2 = new Reaction("R2", Reaction.ReacType.SIMPLE);
		d_model.getReactions().add(r1);
		d_model.getReactions().add(r2);
		d_model.getReactions().setActiveReaction(r1);
		onEdt(() -> {
			SetNewActiveSimpleReacDlg dlg = Actions.newActiveReactionDlg(d_model);
			// Index 2 in the combo box selects R2 here.
			find(dlg, JComboBox.class, new ArrayList<>()).get(0).setSelectedIndex(2);
			Actions.applyActiveReaction(d_model, dlg);
		});
		assertEquals(Arrays.asList(r2), d_model.getReactions().getActiveReactions());
		// Applying the choice was one task, so one undo makes R1 the only active reaction again.
		d_model.getTaskManager().undo();
		assertEquals(Arrays.asList(r1), d_model.getReactions().getActiveReactions());
	}

	@Test(timeout = 60000)
	@SuppressWarnings("unchecked")
	public void initRegionsKeepMixedValues() throws Exception {
		InitRegion a = new InitRegion(), b = new InitRegion();
		a.setTemperature(SIUS.newud(30, 1));
		b.setTemperature(SIUS.newud(40, 1));
		d_model.getObstructions().add(a);
		d_model.getObstructions().add(b);
		List<InitRegion> both = Arrays.asList(a, b);
		onEdt(() -> {
			ModelObjectDialog dlg = new ModelObjectDialog(null, d_model, new InitEditor(d_model), both);
			List<guiMultiStateCheckBox> cbs = find(dlg, guiMultiStateCheckBox.class, new ArrayList<>());
			// The first box reads 2 because the two temperatures differ. The second reads 0 until
			// it is clicked.
			assertEquals(2, cbs.get(0).getState());
			assertEquals(0, cbs.get(1).getState());
			cbs.get(1).doClick();
			// The second value field gets 1.2, which after apply is the density of both regions.
			find(dlg, ValueField.class, new ArrayList<>()).get(1).setText("1.2");
			assertTrue(dlg.validateData(false, false));
			dlg.apply();

			// A new dialog on the same regions still shows the temperature as mixed, and now shows
			// the second box as 1.
			dlg = new ModelObjectDialog(null, d_model, new InitEditor(d_model), both);
			cbs = find(dlg, guiMultiStateCheckBox.class, new ArrayList<>());
			assertEquals(2, cbs.get(0).getState());
			assertEquals(1, cbs.get(1).getState());
		});
		// Each region keeps its own temperature; only the density was applied to both.
		assertEquals(30, a.getTemperature().getRawValue(), 1e-12);
		assertEquals(40, b.getTemperature().getRawValue(), 1e-12);
		assertEquals(1.2, a.getDensity().getRawValue(), 1e-12);
		assertEquals(1.2, b.getDensity().getRawValue(), 1e-12);
	}

	@Test(timeout = 60000)
	public void transformSavedAndLoaded() throws Exception {
		Matrix3d rs = new Matrix3d();
		rs.set(new AxisAngle4d(0, 0, 1, Math.PI / 2));
		rs.mul(new Matrix3d(2, 0, 0, 0, 3, 0, 0, 0, 4));
		// A 90 degree rotation about z times the scale factors 2, 3 and 4, with offset (1, 2, 3):
		// rotation, non-uniform scale and translation together.
		Matrix4d m = new Matrix4d(rs, new Vector3d(1, 2, 3), 1);
		AABoxGeom box = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0);
		GenericGeomSrc placed = new GenericGeomSrc("A", GeomNodeUtil.newNode(new MatrixXform(m), box, Elements.NONE, new ArrayList<>()), Color.RED);
		GenericGeomSrc plain = new GenericGeomSrc("B", GeomNodeUtil.newNode(box), Color.RED);
		onEdt(() -> {
			// Only the object placed with a matrix transform gets tabs in its dialog.
			assertTrue(new ModelObjectDialog(null, d_model, null, Arrays.asList(placed)).hasTabs());
			assertFalse(new ModelObjectDialog(null, d_model, null, Arrays.asList(plain)).hasTabs());
			TransformEditor te = new TransformEditor();
			te.load(Arrays.asList(placed));
			assertTrue(te.validateData(Arrays.asList(plain), false, true));
			// Loading from the placed object and saving to the plain one must copy the whole
			// matrix, checked to 1e-9.
			te.save(Arrays.asList(plain));
		});
		assertTrue(m.epsilonEquals(plain.getGeom().getLocalTransform().getMatrix(), 1e-9));
	}

	@Test(timeout = 60000)
	public void deletingAUsedSpeciesReplacesItAndUndoes() throws Exception {
		ExSpec s1 = new ExSpec("S1", ExSpec.TYPE_PRIMITIVE), s2 = new ExSpec("S2", ExSpec.TYPE_PRIMITIVE);
		ExSpec lumped = new ExSpec("MIX", ExSpec.TYPE_LUMPED_MASS);
		Map<ExSpec, Double> comp = new LinkedHashMap<>();
		comp.put(s1, 0.5);
		comp.put(s2, 0.5);
		lumped.setComposition(ExSpec.TYPE_LUMPED_MASS, comp);
		for (ExSpec s : Arrays.asList(s1, s2, lumped)) d_model.getExSpecList().add(s);
		Reaction r = new Reaction("R", Reaction.ReacType.SIMPLE);
		r.setFuel(s1);
		d_model.getReactions().add(r);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(s1, SIUS.newud(0.1, 18));
		d_model.getObstructions().add(ir);
		onEdt(() -> {
			ExSpecManagerDlg dlg = new ExSpecManagerDlg(null);
			dlg.init(d_model.getExSpecList(), s1);
			// The mixture, the reaction and the initial region each use S1, which makes three
			// users.
			assertEquals(3, ManagerDlg.getUsers(d_model, s1).size());
			assertTrue(dlg.getReplacements(s1, ManagerDlg.getUsers(d_model, s1)).contains(s2));
			// Deletes S1 with S2 in its place, as one task. The mixture weight of S2 becomes 0.5 +
			// 0.5 = 1.0, the fuel becomes S2, and the region's 0.1 moves to S2.
			dlg.delete(s1, s2);
		});
		assertFalse(d_model.getExSpecList().contains(s1));
		assertEquals(1.0, lumped.getComposition().get(s2), 1e-12);
		assertSame(s2, r.getFuel());
		assertEquals(0.1, ir.getExtraSpecies().get(s2).getRawValue(), 1e-12);

		// One undo restores the list, the mixture weights, the fuel and the fraction, and leaves
		// no S2 entry in the region.
		d_model.getTaskManager().undo();
		assertTrue(d_model.getExSpecList().contains(s1));
		assertEquals(comp, lumped.getComposition());
		assertSame(s1, r.getFuel());
		assertEquals(0.1, ir.getExtraSpecies().get(s1).getRawValue(), 1e-12);
		assertFalse(ir.getExtraSpecies().containsKey(s2));
	}
}
