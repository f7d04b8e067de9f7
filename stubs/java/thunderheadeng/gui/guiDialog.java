/*
 * Stand-in for thunderheadeng.gui.guiDialog (the maker's library, not to be had):
 * a modal dialog with a pane for its content and a row of buttons.
 */
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** A modal dialog; OK checks the fields of its pane before it closes. */
public class guiDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Button flags: an OK button, a Cancel button. */
    public static final int OK_BUTTON = 1, CANCEL_BUTTON = 8;

    /** What doModal returns when OK closed the dialog. */
    public static final int RESULT_OK = 1;

    private final guiPanel d_dialogPane = new guiPanel(new BorderLayout());
    private final guiPanel d_buttonPanel = new guiPanel(new FlowLayout(FlowLayout.RIGHT));
    private int d_result;

    /**
     * @param buttons the buttons, as a sum of OK_BUTTON and CANCEL_BUTTON
     */
    public guiDialog(Window parent, String title, int buttons) {
        super(parent, title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        getContentPane().add(d_dialogPane, BorderLayout.CENTER);
        getContentPane().add(d_buttonPanel, BorderLayout.SOUTH);
        if ((buttons & OK_BUTTON) != 0) {
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> {
                if (validateData(true, false)) close(RESULT_OK);
            });
            d_buttonPanel.add(ok);
            getRootPane().setDefaultButton(ok);
        }
        if ((buttons & CANCEL_BUTTON) != 0) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> close(0));
            d_buttonPanel.add(cancel);
        }
    }

    /** The pane the dialog's content goes in. */
    public guiPanel getDialogPane() {
        return d_dialogPane;
    }

    /** The row of buttons at the dialog's foot. */
    public guiPanel getButtonPanel() {
        return d_buttonPanel;
    }

    /** Shows the dialog and waits until it closes; RESULT_OK when OK closed it, else 0. */
    public int doModal() {
        d_result = 0;
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return d_result;
    }

    /** Closes the dialog with the result doModal returns. */
    public void close(int result) {
        d_result = result;
        dispose();
    }

    /**
     * Whether the entries of the pane's fields, combo boxes and panels are valid; warns of the
     * first that isn't and shows its tab.
     */
    public boolean validateData(boolean warn, boolean inApply) {
        return d_dialogPane.validateData(warn, true);
    }

    /** Tells the user an entry isn't valid, over the component's window. */
    public static void showInvalidEntryMessage(Component comp, String msg) {
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(comp), msg, "Invalid Entry",
            JOptionPane.WARNING_MESSAGE);
    }

    /** Shows a message over the dialog. */
    public void showMessageBox(String msg) {
        JOptionPane.showMessageDialog(this, msg);
    }

    /** Gives the dialog the focus back once the current event is done. */
    public void requestFocusHack() {
        SwingUtilities.invokeLater(this::requestFocus);
    }
}
