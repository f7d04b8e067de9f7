package eltabex.gui.actions;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.ExSpecManagerDlg;
import eltabex.gui.geom.InitEditor;
import eltabex.gui.geom.ModelObjectDialog;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.reaction.SetNewActiveSimpleReacDlg;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.guiDialog;

/** The editing dialogs of the model, as the menus and buttons open them. */
public final class Actions {

	private Actions() {}

	/** Opens the species manager of the model being edited, the given species selected when it is one of the model's. */
	public static void editSpecies(ExSpec sel) {
		ExSpecManagerDlg dlg = new ExSpecManagerDlg(Application.getApp().getActiveFrame());
		dlg.init(EltaBex.getApp().getMediator().getExSpecList(), sel);
		dlg.doModal();
	}

	/** Whether the species can be chosen: one of the model's, or one FDS predefines. */
	public static boolean isValidSpecies(ExSpec spec) {
		// Predefined species are matched by name, so one FDS predefines is valid even when the
		// model's list lacks it. A null species is never valid.
		return spec != null && (ExSpecList.isPredefinedSpecies(spec.getName())
			|| EltaBex.getApp().getMediator().getExSpecList().contains(spec));
	}

	/** Opens the reaction manager of the model, the given reaction selected (null: the first). */
	public static void editReactions(PyroMod model, Reaction sel) {
		ReactionManagerDlg dlg = new ReactionManagerDlg(EltaBex.getApp().getMainFrame());
		dlg.init(model.getReactions(), sel, model.getExSpecList());
		dlg.doModal();
	}

	/** The dialog that chooses the model's active reaction. */
	public static SetNewActiveSimpleReacDlg newActiveReactionDlg(PyroMod model) {
		return new SetNewActiveSimpleReacDlg(model.getReactions().flatten(), Reaction::getName,
			model.getReactions().getActiveReactions());
	}

	/** Makes the dialog's choice the model's active reactions, as a task. */
	public static void applyActiveReaction(PyroMod model, SetNewActiveSimpleReacDlg dlg) {
		model.getTaskManager().exec(model.getReactions().taskSetActiveReactions(dlg.getSelectedReacs()),
			Intl.intl("Set Active Reaction"));
	}

	/** Asks for the model's active reaction and sets it. */
	public static void setActiveReaction(PyroMod model) {
		SetNewActiveSimpleReacDlg dlg = newActiveReactionDlg(model);
		// Only OK applies the choice. Any other result leaves the active reactions as they were.
		if (dlg.doModal() == guiDialog.RESULT_OK) applyActiveReaction(model, dlg);
	}

	/**
	 * Opens the properties of the objects selected: the properties dialog for initial regions,
	 * and for geometry that has a transform; the managers for a reaction or a species.
	 */
	public static void showProperties(Window parent, PyroMod model, List<?> sel) {
		// An empty selection opens nothing and shows no message.
		if (sel.isEmpty()) return;
		Object first = sel.get(0);
		ModelObjectDialog dlg = null;
		// Initial regions need the whole selection to be regions. For a reaction or a species only
		// the first object counts, and the rest are ignored.
		if (sel.stream().allMatch(o -> o instanceof InitRegion)) {
			List<InitRegion> regions = sel.stream().map(o -> (InitRegion) o).collect(Collectors.toList());
			dlg = new ModelObjectDialog(parent, model, new InitEditor(model), regions);
		} else if (first instanceof Reaction) {
			editReactions(model, (Reaction) first);
			return;
		} else if (first instanceof ExSpec) {
			editSpecies((ExSpec) first);
			return;
		} else if (sel.stream().allMatch(o -> o instanceof IPyroGeomSrc)) {
			dlg = new ModelObjectDialog(parent, model, null, sel);
		}
		// Geometry without a transform gets a dialog with no tabs, so it is reported as having
		// nothing to edit.
		if (dlg == null || !dlg.hasTabs()) {
			JOptionPane.showMessageDialog(parent, Intl.intl("The selection has no properties to edit here."),
				Intl.intl("Properties"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The entries are written only on OK, as a task of the model.
		if (dlg.doModal() == guiDialog.RESULT_OK) dlg.apply();
	}
}
