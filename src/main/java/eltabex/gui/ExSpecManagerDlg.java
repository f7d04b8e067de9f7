/*
 * Edits the model's species in a manager dialog whose base class shows the list and runs the New,
 * Rename and Delete actions that init hands it with the editor. ExSpecEditor fills its fields from
 * a species in init and reads them back into a State. Its commit runs a task through the model's
 * TaskManager that applies the entered State and, on undo, the State taken before. NewAction adds
 * a species with a generated name as a single undo step.
 */
package eltabex.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.DoubleVR;

/** The species manager: the model's species with New, Rename and Delete, and their editor. */
public class ExSpecManagerDlg extends ManagerDlg<ExSpec, ExSpecList> {

	private static final long serialVersionUID = 1L;

	private final ExSpecEditor d_editor = new ExSpecEditor();

	private final RenameAction<ExSpec> d_rename = new RenameAction<>(this, Intl.intl("species"));

	public ExSpecManagerDlg(Window parent) {
		super(parent, Intl.intl("Edit Species"), true);
	}

	/** Shows the species, the given one selected (null: the first). */
	public void init(ExSpecList specs, ExSpec sel) {
		// The rename action is a field reused across calls, so it is given the current list each
		// time; New and Delete are built fresh.
		d_rename.init(specs);
		super.init(specs, d_editor, new Action[] { new NewAction(), d_rename, new DeleteAction() }, sel);
	}

	private class NewAction extends guiAction {
		private static final long serialVersionUID = 1L;

		NewAction() {
			super(Intl.intl("New") + "...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!preSave()) return;
			PyroMod model = getManager().getDomain();
			// The name is the translated Species made valid against the model's species names; the
			// new species starts as TYPE_PRIMITIVE.
			ExSpec spec = new ExSpec(model.getNames(ExSpec.class).generateValidName(Intl.intl("Species")), ExSpec.TYPE_PRIMITIVE);
			// The add is placed inside the SelectTask, so one exec, and so one Undo entry named
			// New Species, covers both adding and selecting it.
			SelectTask task = new SelectTask(model, spec);
			task.addTask(new AddTask<>(getManager(), spec));
			model.getTaskManager().exec(task, Intl.intl("New Species"));
			// The list view is refreshed first so the new species has a row to select.
			getList().updateModelView(getManager());
			getList().select(spec);
		}
	}

	/** What the editor sets of a species. */
	private static final class State {
		final String fyi, formula;
		final UnitDouble molWt;
		final int wtType;
		final double massFrac0;
		final boolean background;

		State(String fyi, String formula, UnitDouble molWt, int wtType, double massFrac0, boolean background) {
			this.fyi = fyi;
			this.formula = formula;
			this.molWt = molWt;
			this.wtType = wtType;
			this.massFrac0 = massFrac0;
			this.background = background;
		}

		/**
		 * Captures the species as it is now; commit takes one before its task runs so undo can put
		 * the old values back.
		 */
		State(ExSpec s) {
			this(s.getFYI(), s.getChemFormula(), s.getMolecularWeight(), s.getWtType(), s.getMassFrac0(), s.isBackgroundSpec());
		}

		/**
		 * Serves both run and undo, so any field the editor sets must be held in State, or undo
		 * would leave that field changed.
		 */
		void apply(ExSpec s) {
			s.setFYI(fyi);
			s.setMassFrac0(massFrac0);
			s.setIsBackgroundSpec(background);
			s.setChemFormula(formula);
			s.setMolecularWeight(molWt);
			s.setWtType(wtType);
		}
	}

	/** Edits a species' description, its weight by formula or molecular weight, its initial mass fraction and the background flag. */
	static class ExSpecEditor extends guiPanel implements IEditor<ExSpec> {
		private static final long serialVersionUID = 1L;

		private final guiTextField d_fyi = new guiTextField();
		private final guiRadioButton d_formulaRB = new guiRadioButton(Intl.intl("Chemical Formula:"));
		private final guiTextField d_formula = new guiTextField();
		private final guiRadioButton d_molWtRB = new guiRadioButton(Intl.intl("Molecular Weight:"));
		/**
		 * The unit comes from a supplier that reads the app's unit system when called, not once
		 * here.
		 */
		private final ValueField<UnitDouble> d_molWt = ValueFields.udFld(() -> EltaBex.getApp().getUnitSystem().getMolecularWeightUnit());
		/**
		 * Mass fractions are limited to between 0 and 1.
		 */
		private final ValueField<Double> d_massFrac0 = ValueFields.doubleFld(DoubleVR.between(0, 1, true, true));
		private final guiCheckBox d_background = new guiCheckBox(Intl.intl("Background species"));

		ExSpecEditor() {
			new guiButtonGroup(d_formulaRB, d_molWtRB);
			// Each weight field is tied to its radio button; setEnabled below likewise enables
			// only the chosen button's field.
			LinkStatus.link(d_formulaRB, d_formula);
			LinkStatus.link(d_molWtRB, d_molWt);
			GridBagHelper helper = new GridBagHelper(this, true);
			helper.addRow(Intl.intl("Description:"), d_fyi, 1.0);
			helper.addRow(d_formulaRB, d_formula, 1.0);
			helper.addRow(d_molWtRB, d_molWt, 1.0);
			helper.addRow(Intl.intl("Initial Mass Fraction:"), d_massFrac0, 1.0);
			helper.addRow(d_background, 2);
			helper.finalizeRows();
			// Stays disabled until init is given a species.
			setEnabled(false);
		}

		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			// Every child is enabled first, then the two weight fields are narrowed to the chosen
			// button, so enabling the panel never enables both.
			for (java.awt.Component c : getComponents()) c.setEnabled(b);
			if (b) {
				d_formula.setEnabled(d_formulaRB.isSelected());
				d_molWt.setEnabled(d_molWtRB.isSelected());
			}
		}

		@Override
		public guiPanel getEditorPanel() {
			return this;
		}

		@Override
		public void init(ExSpec s) {
			// With null, the fields keep their last values but are disabled.
			if (s != null) {
				d_fyi.setText(s.getFYI());
				d_formula.setText(s.getChemFormula());
				d_molWt.setValue(s.getMolecularWeight());
				d_massFrac0.setValue(s.getMassFrac0());
				d_background.setSelected(s.isBackgroundSpec());
				(s.getWtType() == ExSpec.WT_FORMULA_SET ? d_formulaRB : d_molWtRB).setSelected(true);
			}
			// Comes after the radio selection so the matching weight field is the one enabled.
			setEnabled(s != null);
			setModified(false);
		}

		/** The values shown. */
		private State entered() {
			UnitDouble wt = d_molWt.getValue();
			// Formula when its button is on; otherwise molecular weight if positive, else no
			// weight, so a weight of 0 gives WT_NO_WEIGHT_SET. The weight is kept even when the
			// formula is chosen.
			int type = d_formulaRB.isSelected() ? ExSpec.WT_FORMULA_SET
				: wt.getValueNoUnit() > 0 ? ExSpec.WT_MOL_WEIGHT_SET : ExSpec.WT_NO_WEIGHT_SET;
			return new State(d_fyi.getText(), d_formula.getText().trim(), wt, type, d_massFrac0.getValue(), d_background.isSelected());
		}

		@Override
		public boolean validateData(boolean showErrors, boolean selectTab) {
			// After the base checks, a formula is required only while its button is on; a formula
			// of blanks counts as none.
			if (!super.validateData(showErrors, selectTab)) return false;
			if (d_formulaRB.isSelected() && d_formula.getText().trim().isEmpty()) {
				if (showErrors) guiDialog.showInvalidEntryMessage(this, Intl.intl("Enter the chemical formula."));
				return false;
			}
			return true;
		}

		@Override
		public ExSpec commit(ExSpec s) {
			// Both states are taken before exec, so undo restores the species as commit found it
			// and redo reapplies what the fields showed.
			State before = new State(s), after = entered();
			// A species that is in no list keeps its undo history in the app's mediator model.
			PyroMod model = s.getParent() != null ? s.getParent().getDomain() : EltaBex.getApp().getMediator();
			model.getTaskManager().exec(new AUndoableTask() {
				@Override
				public void run() {
					after.apply(s);
				}

				@Override
				public void undo() {
					before.apply(s);
				}
			}, Intl.intl("Edit Species"));
			setModified(false);
			return s;
		}

		@Override
		public ExSpec preview(ExSpec s) {
			// Applies the fields straight to the species, outside the task manager, so nothing
			// goes on the undo stack; invalid input returns null and leaves the species untouched.
			if (!validateData(false, false)) return null;
			entered().apply(s);
			return s;
		}
	}
}
