/*
 * Stand-in for thunderheadeng.gui.guiLabel (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/** A label. */
public class guiLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public guiLabel(String text) {
        super(text);
    }

    public guiLabel(Icon icon) {
        super(icon);
    }
}
