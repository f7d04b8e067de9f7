package eltabex.gui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

import thunderheadeng.gui.guiAction;
import thunderheadeng.util.AUndoableTask;

/** Renames the member selected in a manager dialog, as a task; the name must be free in the group. */
public class RenameAction<T extends IPyroObject> extends guiAction {

	private static final long serialVersionUID = 1L;

	private final ManagerDlg<T, ?> d_dlg;

	/** What the members are called, in the messages. */
	private final String d_typeName;

	private Composite<?> d_mgr;

	public RenameAction(ManagerDlg<T, ?> dlg, String typeName) {
		super(Intl.intl("Rename") + "...");
		d_dlg = dlg;
		d_typeName = typeName;
	}

	/** Sets the group whose members are renamed. */
	public void init(Composite<?> mgr) {
		d_mgr = mgr;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		T obj = d_dlg.getList().getSelectedValue();
		// Nothing happens when nothing is selected, when the object has no name, or when preSave
		// returns false.
		if (!(obj instanceof INamed) || !d_dlg.preSave()) return;
		String old = ((INamed) obj).getName();
		String name = (String) JOptionPane.showInputDialog(d_dlg, String.format(Intl.intl("New name of the %s:"), d_typeName),
			Intl.intl("Rename"), JOptionPane.QUESTION_MESSAGE, null, null, old);
		// Cancel gives null. The name is trimmed before it is compared, so the old name padded
		// with spaces changes nothing.
		if (name == null || (name = name.trim()).equals(old)) return;
		// init must have set d_mgr before this runs. A blank name, or one already in the group, is
		// refused.
		if (name.isEmpty() || d_mgr.get(name) != null) {
			d_dlg.showMessageBox(String.format(Intl.intl("Each %s must have a name of its own."), d_typeName));
			return;
		}
		rename((INamed) obj, name);
	}

	/** Renames the object as a task of the model. */
	public void rename(INamed obj, String name) {
		// The old name is read outside the task, so undo restores the name the object had when it
		// was renamed.
		String old = obj.getName();
		d_mgr.getDomain().getTaskManager().exec(new AUndoableTask() {
			@Override
			public void run() {
				obj.setName(name);
			}

			@Override
			public void undo() {
				obj.setName(old);
			}
		}, Intl.intl("Rename") + " " + old);
		d_dlg.getList().repaint();
	}
}
