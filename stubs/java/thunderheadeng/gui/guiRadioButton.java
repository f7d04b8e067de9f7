/*
 * Stand-in for thunderheadeng.gui.guiRadioButton (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.JRadioButton;

/** A radio button. */
public class guiRadioButton extends JRadioButton {

    private static final long serialVersionUID = 1L;

    public guiRadioButton(String text) {
        super(text);
    }
}
