/*
 * Stand-in for thunderheadeng.gui.guiPanel (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * A panel that can show the wait cursor while it works, check the entries of its fields, and
 * tell whether they were changed since setModified(false).
 */
public class guiPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private int d_waits;

    private boolean d_modified;

    /** The entries of the fields at the last setModified(false); null before. */
    private List<Object> d_saved;

    public guiPanel() {
        this(new FlowLayout());
    }

    public guiPanel(LayoutManager layout) {
        super(layout);
    }

    /** Shows the wait cursor over the panel's window until the matching endWaitCursor. */
    public void beginWaitCursor() {
        if (d_waits++ == 0) setWindowCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endWaitCursor() {
        if (d_waits > 0 && --d_waits == 0) setWindowCursor(null);
    }

    private void setWindowCursor(Cursor c) {
        if (getRootPane() != null) getRootPane().setCursor(c);
        else setCursor(c);
    }

    /** true marks the panel changed; false takes its entries as the unchanged ones. */
    public void setModified(boolean modified) {
        d_modified = modified;
        if (!modified) d_saved = entries(this, new ArrayList<>());
    }

    /** Whether the panel was marked changed, or an entry differs from those at setModified(false). */
    public boolean isModified() {
        return d_modified || d_saved != null && !d_saved.equals(entries(this, new ArrayList<>()));
    }

    /** The entries of the fields, check boxes, combo boxes and tables in the container, in order; a cell being edited is entered first. */
    private static List<Object> entries(Container c, List<Object> out) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof guiMultiStateCheckBox) {
                out.add(((guiMultiStateCheckBox) comp).getState());
            } else if (comp instanceof AbstractButton) {
                out.add(((AbstractButton) comp).isSelected());
            } else if (comp instanceof JTextComponent) {
                out.add(((JTextComponent) comp).getText());
            } else if (comp instanceof JComboBox) {
                out.add(((JComboBox<?>) comp).getSelectedItem());
            } else if (comp instanceof JTable) {
                JTable t = (JTable) comp;
                if (t.isEditing()) t.getCellEditor().stopCellEditing();
                out.add(t.getRowCount());
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int col = 0; col < t.getColumnCount(); col++) out.add(t.getValueAt(r, col));
                }
            } else if (comp instanceof Container) {
                entries((Container) comp, out);
            }
        }
        return out;
    }

    /**
     * Whether the entries of the panel's fields, combo boxes and inner panels are valid; with
     * showErrors the first invalid one is reported, with selectTab the tab holding it is shown.
     */
    public boolean validateData(boolean showErrors, boolean selectTab) {
        return validate(this, showErrors, selectTab);
    }

    private static boolean validate(Container c, boolean showErrors, boolean selectTab) {
        for (Component comp : c.getComponents()) {
            boolean ok;
            if (comp instanceof ValueField) ok = ((ValueField<?>) comp).validateData(showErrors, false);
            else if (comp instanceof guiComboBox) ok = ((guiComboBox<?>) comp).validateData(showErrors, false);
            else if (comp instanceof JTable) ok = !((JTable) comp).isEditing() || ((JTable) comp).getCellEditor().stopCellEditing();
            else if (comp instanceof guiPanel) ok = ((guiPanel) comp).validateData(showErrors, selectTab);
            else if (comp instanceof Container) ok = validate((Container) comp, showErrors, selectTab);
            else ok = true;
            if (!ok) {
                if (selectTab && c instanceof JTabbedPane) ((JTabbedPane) c).setSelectedComponent(comp);
                return false;
            }
        }
        return true;
    }
}
