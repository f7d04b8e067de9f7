/*
 * Shows a dialog with OK and Cancel buttons where the user either picks one reaction from a pool
 * or keeps a default list of active reactions. The combo box holds every reaction in a RefWrapper,
 * with a wrapped null placed first to stand for the default list. The nested renderer draws that
 * first entry in bold, with a label chosen by the default list's size, and draws every other entry
 * through the supplied name mapper. After the dialog closes, getSelectedReacs turns the current
 * choice back into a list of reactions.
 */
package eltabex.gui.reaction;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.domain.reaction.Reaction;
import eltabex.util.RefWrapper;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;

/**
 * Helper Dlg for setting Properties with Single Reaction
 */
public class SetNewActiveSimpleReacDlg extends guiDialog
{
    private static final long serialVersionUID = 2139970846970882168L;
    private final guiComboBox<RefWrapper<Reaction>> d_combo;
    /**
     * Returned unchanged by getSelectedReacs when the first entry is selected; the renderer builds
     * its bold label from this same list.
     */
    private final List<Reaction> d_defaultActive;

    public SetNewActiveSimpleReacDlg(final List<Reaction> pool, final Function<Reaction, String> nameMapper,
                                     final List<Reaction> defaultActive)
    {
        //Dialog button options
        super(Application.getApp().getMainFrame(), Intl.intl("Update Active Reaction"), OK_BUTTON | CANCEL_BUTTON);

        d_defaultActive = defaultActive;

        d_combo = buildCombo(pool, nameMapper, defaultActive);

        //The GUI
        final guiLabel labelAbove = new guiLabel(Intl.intl("Please select an active reaction:"));

        final guiLabel label = new guiLabel(Intl.intl("Reaction:"));

        final guiPanel pane = getDialogPane();
        pane.setLayout(new GridBagLayout());
        // Row 0 holds the prompt across both columns; row 1 puts the label in column 0 and the
        // combo in column 1, and only the combo stretches horizontally.
        GridBagUtil.add(pane, labelAbove, 0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, label, 0, 1, 1, 1, 0, 0, 0, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_combo, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
        GridBagUtil.addGlue(pane);
    }

    /**
     * Create Combobox for Reaction Selection
     *
     * @param reactions   List of available Reactions
     * @param nameMapper  Mapper which converts Reactions to human-readable string
     * @param defaultActive list of Reactions which should display as Default
     * @return combobox
     */
    private guiComboBox<RefWrapper<Reaction>> buildCombo(final List<Reaction> reactions,
                                                         final Function<Reaction, String> nameMapper,
                                                         final List<Reaction> defaultActive) {
        // The pool is copied so that inserting the sentinel does not change the caller's list.
        final List<Reaction> items = new ArrayList<>(reactions);
        // A null at index 0 marks the default entry, and both the renderer and getSelectedReacs
        // test for it; for example, a pool [A, B] gives entries [null, A, B].
        items.add(0, null); //Sentinel value for default

        // Every item is wrapped, the null included, and readers unwrap it through obj.
        final List<RefWrapper<Reaction>> wrappers = items.stream().
                map(RefWrapper::new).
                collect(Collectors.toList());
        final guiComboBox<RefWrapper<Reaction>> combo = new guiComboBox<>(wrappers);
        combo.setRenderer(new ReactionListCellRenderer(defaultActive, nameMapper));
        // The default entry starts selected, so pressing OK without a change yields the default
        // list.
        combo.setSelectedIndex(0);

        return combo;
    }

    /**
     * Get the Reactions which should be made active
     *
     * @return list of Reactions -- the default active list when the default entry is selected
     */
    public List<Reaction> getSelectedReacs() {
        // Index 0 unwraps to null, and any other entry unwraps to its reaction.
        final Reaction selectedReaction = ((RefWrapper<Reaction>) d_combo.getSelectedItem()).obj;
        if (selectedReaction == null)  {
            //Default mode
            return d_defaultActive;
        } else {

            // Arrays.asList gives a fixed-size list with one element.
            return Arrays.asList(selectedReaction);
        }
    }

    private static class ReactionListCellRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = -6041394035117475920L;
        private final List<Reaction> d_actives;
        private final Function<Reaction, String> d_nameMapper;
        /**
         * Computed once in the constructor, so later changes to the active list do not change this
         * label.
         */
        private final String d_defaultStr;

        public ReactionListCellRenderer(final List<Reaction> active,
                                        final Function<Reaction, String> reactionNameMapper) {
            d_actives = active;
            d_nameMapper = reactionNameMapper;
            final String active_string = Intl.intl("Active");
            // With zero actives the label reads "None (Active)", with one active named X it reads
            // "X (Active)", and with two or more it reads "Complex (Multiple) (Active)", each word
            // passed through Intl.intl.
            if (d_actives.size() == 0) {
                String noneReaction = Intl.intl("None");
                d_defaultStr = String.format("%s (%s)", noneReaction, active_string);

            } else if (d_actives.size() == 1) {
                // Escaped because the label is later placed inside HTML markup.
                final String activeName = escape(d_nameMapper.apply(d_actives.iterator().next()));
                d_defaultStr = String.format("%s (%s)", activeName, active_string);
            } else {
                final String complexReaction = Intl.intl("Complex (Multiple)");
                d_defaultStr = String.format("%s (%s)", complexReaction, active_string);
            }
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value,
                                                      final int index, final boolean isSelected, final boolean cellHasFocus) {
            // The superclass call applies selection and focus colors, and only the text is
            // replaced afterwards.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            final Reaction rx = ((RefWrapper<Reaction>) value).obj;
            if (rx == null)
            {
                // The html prefix makes Swing render the text as HTML, which is why names are
                // escaped.
                setText(String.format("<html><b>%s</b>", d_defaultStr));
            } else {
                final String name = escape(d_nameMapper.apply(rx));
                setText(String.format("<html>%s", name));
            }
            return this;
        }

        /** The name as HTML text, so its markup characters show as written. */
        private static String escape(final String name) {
            // The ampersand is replaced first so that the entities added for angle brackets are
            // not escaped a second time; for example, a<b becomes a&lt;b.
            return name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }


    }
}
