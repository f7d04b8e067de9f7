/*
 * Stand-in for thunderheadeng.gui.guiCheckBox (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.JCheckBox;

/** A check box. */
public class guiCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    public guiCheckBox(String text) {
        super(text);
    }

    public guiCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
