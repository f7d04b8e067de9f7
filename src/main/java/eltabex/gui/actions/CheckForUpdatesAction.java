package eltabex.gui.actions;

import java.awt.Window;

import eltabex.PyroPrefs;
import eltabex.gui.PyroCheckForUpdatesDlg;

import thunderheadeng.util.TypedProp;

/** Help > Check for Updates, and the check at start when the preference asks for it. */
public final class CheckForUpdatesAction {

	/** Whether updates are checked at each start; off unless the user ticks it in the dialog. */
	public static final TypedProp<Boolean> CHECK_ON_START = new TypedProp<>("updates.checkOnStart", false);

	private CheckForUpdatesAction() {}

	/** Shows the Check for Updates dialog; the user's check-on-start choice is kept. */
	public static void show(Window owner) {
		PyroCheckForUpdatesDlg dlg = new PyroCheckForUpdatesDlg(owner, PyroPrefs.getBoolean(CHECK_ON_START));
		dlg.doModal();
		// The tick box is stored whichever way the dialog closes.
		PyroPrefs.set(CHECK_ON_START, dlg.isCheckOnStart());
	}

	/** At start: shows the dialog when the preference asks for a check. */
	public static void checkOnStart(Window owner) {
		// Off by default, so a first start shows no dialog.
		if (PyroPrefs.getBoolean(CHECK_ON_START)) show(owner);
	}
}
