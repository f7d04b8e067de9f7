/*
 * Stand-in for thunderheadeng.gui.guiTextField (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.JTextField;

/** A text field. */
public class guiTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public guiTextField() {
        super();
    }

    public guiTextField(String text) {
        super(text);
    }

    /** The text entered. */
    public String getValue() {
        return getText();
    }
}
