/*
 * Stand-in for thunderheadeng.gui.guiComboBox (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** A combo box whose entry a dialog checks before it accepts. */
public class guiComboBox<T> extends JComboBox<T> {

    private static final long serialVersionUID = 1L;

    public guiComboBox() {
        super();
    }

    public guiComboBox(Collection<? extends T> items) {
        super();
        for (T item : items) addItem(item);
    }

    public guiComboBox(T[] items) {
        super(items);
    }

    /** Adds an item to the list, as addItem. */
    public void add(T item) {
        addItem(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        return (T) super.getSelectedItem();
    }

    /**
     * Takes the text typed into an editable box as its selection; subclasses check the value and
     * return false when it isn't valid.
     */
    @SuppressWarnings("unchecked")
    public boolean validateData(boolean warn, boolean changesMade) {
        if (isEditable()) {
            Object typed = getEditor().getItem();
            if (typed != null && !typed.equals(getSelectedItem())) setSelectedItem((T) typed);
        }
        return true;
    }

    /** Shows a message over the box's window. */
    public void showMessageBox(String msg) {
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), msg);
    }

    /** Gives the box the focus back once the current event is done. */
    public void requestFocusHack() {
        SwingUtilities.invokeLater(this::requestFocusInWindow);
    }
}
