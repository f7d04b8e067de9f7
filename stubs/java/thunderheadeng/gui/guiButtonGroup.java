/*
 * Stand-in for thunderheadeng.gui.guiButtonGroup (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/** A group of buttons of which at most one is selected. */
public class guiButtonGroup extends ButtonGroup {

    private static final long serialVersionUID = 1L;

    public guiButtonGroup(AbstractButton... buttons) {
        for (AbstractButton b : buttons) add(b);
    }
}
