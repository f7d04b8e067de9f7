package eltabex.gui.comboboxes;

import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

/** The model's reactions. */
public class ReactionComboBox extends PyroComboBox<Reaction> {

	private static final long serialVersionUID = 1L;

	/** @param sel the reaction selected first, or null for the first */
	public ReactionComboBox(ReactionList reacs, Reaction sel) {
		super(reacs::flatten);
		// Selecting refreshes the items first, so sel is found whenever the list holds it.
		if (sel != null) setSelectedItem(sel);
	}
}
