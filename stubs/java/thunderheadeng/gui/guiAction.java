/*
 * Stand-in for thunderheadeng.gui.guiAction (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import javax.swing.AbstractAction;

/** An action, shown as a button or menu item with its name. */
public abstract class guiAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public guiAction(String name) {
        super(name);
    }
}
