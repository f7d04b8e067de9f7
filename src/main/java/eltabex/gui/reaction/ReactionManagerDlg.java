/*
 * Manager dialog for the reaction list. It wires an editor panel and four actions (new, library,
 * rename, delete) into ManagerDlg. init must be called with the list and the species before the
 * actions can work; until then d_mgr is null and updateActions keeps them all disabled. A new
 * reaction is built from NewReactionDlg's answers, then added and selected as one task on the
 * domain's task manager.
 */
package eltabex.gui.reaction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpecList;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;

public class ReactionManagerDlg extends ManagerDlg<Reaction, ReactionList> {
    private static final long serialVersionUID = -1037669556045030814L;

    /**
     * Order matters: updateActions addresses the actions by index, and init casts index 2 to
     * RenameAction.
     */
    private final Action[] d_actions;
    private final IEditor<Reaction> d_editor = new ReactionConfigPanel();

    private ReactionList d_mgr;
    private ExSpecList d_specs;

    public ReactionManagerDlg(JFrame parent) {
        super(parent, Intl.intl("Edit Reactions"), true);

        d_actions = new Action[] {
                new NewAction(),
                new LibraryAction(Reaction.class),
                new RenameAction<Reaction>(this, Intl.intl("reaction")),
                new DeleteAction()
        };
    }

    /**
     * New and library need only a list. Rename and delete also need a selected row;
     * getSelectedIx() reports -1 when there is none.
     */
    private void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    public void init(ReactionList mgr, Reaction selReac, ExSpecList specs) {
        // The fields are set before the rename action and super.init use d_mgr. updateActions runs
        // last so the enabled states match the initial selection.
        this.d_mgr = mgr;
        this.d_specs = specs;

        ((RenameAction<?>)d_actions[2]).init(d_mgr);

        super.init(d_mgr, d_editor, d_actions, selReac);
        updateActions();
    }

    private class NewAction extends guiAction {
        private static final long serialVersionUID = 4782684556427102237L;

        public NewAction() {
            super(Intl.intl("New")+"...");
        }

        public void actionPerformed(ActionEvent e) {
            // If preSave() returns false, no dialog is shown.
            if (!preSave())
                return;

            // The selected reaction, if any, is offered to the dialog as the default template.
            int ix = getList().getSelectedIx();
            Reaction copyFrom = null;
            if (ix > -1)
                copyFrom = getList().getItem(ix);

            // Prompt for the reaction name and type
            NewReactionDlg addReaction = new NewReactionDlg(d_mgr, copyFrom, d_specs);
            if (addReaction.doModal() == guiDialog.RESULT_OK) {
                String rname = addReaction.getName();
                Reaction r = addReaction.getBaseReac();
                Reaction.ReacType rt = addReaction.getReacType();

                // Create the new reaction
                Reaction newReac = new Reaction(rname, false, rt);
                // If a fuel specie was assigned, then set it on the new reaction
                if(addReaction.getFuel() != null)
                    newReac.setFuel(addReaction.getFuel());

                // All reactions must have a fuel type. If none was set, then use the default
                if(newReac.getFuel() == null)
                    newReac.setFuel(ExSpecList.getDefaultFuel(true));

                // Copy the settings of the template reaction, if one was chosen
                if(r != null)
                    newReac.imprint(r);

                // Add the new reaction to the list mgr
                AddTask<Reaction> add = new AddTask<Reaction>(d_mgr, newReac);
                PyroMod domain = (PyroMod)d_mgr.getDomain();
                // The add task is nested in the select task, so one exec runs both under the label
                // "New Reaction". The first-reaction check below runs before exec, so a size of 0
                // means the list was empty before this reaction was added.
                SelectTask sel = new SelectTask(domain, newReac);
                sel.addTask(add);

                // If this is the first reaction in the list, then set it to be the active reaction
                if(domain.getReactions().flatten().size() == 0)
                    sel.addTask(domain.getReactions().taskSetActiveReaction(newReac));

                domain.getTaskManager().exec(sel, Intl.intl("New Reaction"));

                // After the task runs, the list view is refreshed from d_mgr, the new reaction is
                // selected and the action states are recomputed.
                getList().updateModelView(d_mgr);
                getList().select(newReac);
                updateActions();
            }
        }
    }

}
