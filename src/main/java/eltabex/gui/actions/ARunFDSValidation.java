package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;

import javax.swing.JOptionPane;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

/** A check of the model that Run FDS makes before it exports and runs the model. */
public abstract class ARunFDSValidation {

	/** The objects that fail the check; empty when the model passes. */
	public abstract Collection<IPyroObject> validateModel(EltaBex context, PyroMod model);

	/** The question put to the user when badObjectCount objects fail the check. */
	public abstract Prompt getPrompt(Window mainFrame, int badObjectCount);

	/** The user's answer to a prompt. */
	public enum Answer {
		/** Select the objects that failed and stop the run. */
		OK,
		/** Run anyway. */
		IGNORE,
		/** Stop the run. */
		CANCEL
	}

	/** The question a failed check puts to the user, answered by OK, Ignore or Cancel. */
	public static class Prompt {

		private final Window d_owner;

		private final String d_message;

		public Prompt(Window owner, String message) {
			d_owner = owner;
			d_message = message;
		}

		/** Shows the question in a dialog over the owner and waits; closing the dialog cancels. */
		public Answer show() {
			// The order of the options fixes the index each answer comes back as.
			Object[] options = { Intl.intl("OK"), Intl.intl("Ignore"), Intl.intl("Cancel") };
			int i = JOptionPane.showOptionDialog(d_owner, d_message, Intl.intl("Run FDS"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			// Indexes 0, 1 and 2 are OK, Ignore and Cancel. Closing the dialog returns
			// CLOSED_OPTION, -1, which falls to Cancel.
			return i == 0 ? Answer.OK : i == 1 ? Answer.IGNORE : Answer.CANCEL;
		}
	}
}
