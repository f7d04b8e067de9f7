/*
 * Modal dialog that gathers what a new reaction needs: a unique name, and either a simple or
 * complex type (with a fuel species for complex ones) or an existing reaction to copy as a
 * template. The template option and its radio buttons appear only when the reaction list already
 * holds reactions. The accessors return null for whichever choice is not in effect, judged from
 * the combos' enabled and visible state. The caller reads them after doModal() returns OK to
 * decide how to build the reaction.
 */
package eltabex.gui.reaction;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Reaction.ReacType;
import eltabex.domain.reaction.ReactionList;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.gui.comboboxes.ReactionComboBox;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;

/** The added reaction dialog */
public class NewReactionDlg extends guiDialog {
	private static final long serialVersionUID = -2361461368515213155L;

	private ReactionList d_reacList = null;
	private guiTextField d_name = null;
	private guiComboBox<Reaction> d_baseReac = null;
	private guiComboBox<ReacType> d_reacType = null;
    private guiLabel d_fuelLbl = null;
    private guiComboBox<ExSpec> d_fuelSpec = null;

	public NewReactionDlg(ReactionList reacs, Reaction copyFrom, ExSpecList specs) {
		super(Application.getApp().getActiveFrame(), Intl.intl("New Reaction"), OK_BUTTON | CANCEL_BUTTON);

		d_reacList = reacs;
		d_baseReac = getReacCombo(d_reacList, copyFrom);
		d_reacType = new guiComboBox<ReacType>();
		d_reacType.addItem(ReacType.SIMPLE);
		d_reacType.addItem(ReacType.COMPLEX);
		// Shows each type by its id field rather than by toString().
		d_reacType.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if(value instanceof ReacType) setText(((ReacType)value).id);
				return(this);
			}
		});

		// Create the fuel selection drop-down
		d_fuelLbl = new guiLabel(Intl.intl("Fuel Species:"));
		d_fuelSpec = new ExSpecComboBox(specs);

		// Setup default states
		d_fuelLbl.setVisible(false);
		d_fuelSpec.setVisible(false);

		// Connect the fuel selection visibility to showing and hiding the reaction combo box
		d_reacType.addItemListener(event -> {
			boolean isComplex = d_reacType.getSelectedItem().equals(eltabex.domain.reaction.Reaction.ReacType.COMPLEX);
			d_fuelLbl.setVisible(isComplex);
			d_fuelSpec.setVisible(isComplex);
		});

		d_name = new guiTextField(generateUniqueName());
		guiPanel dlgPane = getDialogPane();
		dlgPane.setLayout(new GridBagLayout());

		// y advances after each row's right-hand control, so each label and its control share one
		// row.
		int y = 0;
		// Add static controls that always appear
		GridBagUtil.add(dlgPane, new guiLabel(Intl.intl("Reaction Name") + ":"), 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(dlgPane, d_name, 1, y++, 1, 1, 0, 0, 6, 0);
		if(d_reacList.flatten().isEmpty() == false) {
			// If there are other reactions, offer a choice between picking a reaction type and
			// using an existing reaction as a template. The reaction type option is the default.
			guiRadioButton useType = new guiRadioButton(Intl.intl("Reaction Type:"));
			GridBagUtil.add(dlgPane, useType, 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(dlgPane, d_reacType, 1, y++, 1, 1, 0, 0, 6, 0);
            GridBagUtil.add(dlgPane, d_fuelLbl, 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(dlgPane, d_fuelSpec, 1, y++, 1, 1, 0, 0, 6, 0);
			// Allow user to choose an existing copy
			guiRadioButton copyParent = new guiRadioButton(Intl.intl("Template Reaction:"));
			GridBagUtil.add(dlgPane, copyParent, 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(dlgPane, d_baseReac, 1, y++, 1, 1, 0, 0, 6, 0);

			// Link the field to the correct radio button
			LinkStatus.link(copyParent, d_baseReac);
			LinkStatus.link(useType, d_reacType, d_fuelSpec);
			new guiButtonGroup(copyParent, useType);
			useType.setSelected(true);// Make trivial selection the default choice
		} else {
			// Without a template option the type combo is the only path, and getBaseReac returns
			// null through its empty-list check.
			GridBagUtil.add(dlgPane, new guiLabel(Intl.intl("Reaction Type:")), 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(dlgPane, d_reacType, 1, y++, 1, 1, 0, 0, 6, 0);
            GridBagUtil.add(dlgPane, d_fuelLbl, 0, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(dlgPane, d_fuelSpec, 1, y++, 1, 1, 0, 0, 6, 0);
		}
	}

	// Validate data
	public boolean validateData(boolean doSync, boolean inApply) {
		if(super.validateData(doSync, inApply) == false) return(false);

		// The uniqueness check runs before the empty-name check. Each failure keeps the dialog
		// open by returning false.
		if(nameInUse(d_name.getText())) {
			showMessageBox(Intl.intl("Reaction name already in use.\nEach reaction must have a unique name."));
			requestFocusHack();
			return(false);
		}

		if(d_name.getText().length() < 1) {
			showMessageBox(Intl.intl("You must name the reaction."));
			requestFocusHack();
			return(false);
		}

        // Ensure a fuel species is selected when required
        if(d_fuelSpec.isEnabled() && d_fuelSpec.isVisible() && d_fuelSpec.getSelectedItem() == null) {
          // The fuel combo is visible only while COMPLEX is selected. A null selection here means
          // a complex reaction with no species to pick from.
          showMessageBox(Intl.intl("Cannot create a complex reaction without a fuel species. Add a fuel species to proceed."));
          requestFocusHack();
          return(false);
        }

		return(true);
	}

	private guiComboBox<Reaction> getReacCombo(ReactionList reacs, Reaction selReac) {
		return(new ReactionComboBox(reacs, selReac));
	}

	// Public accessors
	public int doModal() { return(super.doModal()); }
	public String getName() { return(d_name.getValue()); }
	/**
	 * Null when the list held no reactions, so no template row exists, or when the template combo
	 * is disabled.
	 */
	public Reaction getBaseReac() {
		if(d_reacList.flatten().isEmpty()) return(null);
		if(d_baseReac.isEnabled()) return(d_baseReac.getSelectedItem());
		return(null);
	}
	/**
	 * Null when the type combo is disabled, which is how the template choice shows up to the
	 * caller.
	 */
	public ReacType getReacType() {
		if(d_reacType.isEnabled() == false) return(null);
		return(d_reacType.getSelectedItem());
	}
	/**
	 * Null for simple reactions and whenever the fuel combo is hidden or disabled.
	 */
	public ExSpec getFuel() {
		if(d_fuelSpec.isVisible() && d_fuelSpec.isEnabled()) return(d_fuelSpec.getSelectedItem());
		return(null);
	}

	// Private support routines
	private String generateUniqueName() { return(((PyroMod)d_reacList.getDomain()).getNames(Reaction.class).generateName()); }
	/**
	 * Both helpers cast the list's domain to PyroMod and consult its reaction name registry. The
	 * suggested name and the uniqueness check therefore draw on the same set of names.
	 */
	private boolean nameInUse(String name) { return(((PyroMod)d_reacList.getDomain()).getNames(Reaction.class).isRegistered(name)); }
}
