/*
 * Stand-in for thunderheadeng.gui.LinkStatus (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/** Ties components' enabled state to a check box or radio button. */
public final class LinkStatus {

    private LinkStatus() {
    }

    /** The targets are enabled while the button is selected and enabled. */
    public static void link(AbstractButton button, Component... targets) {
        Runnable update = () -> {
            boolean on = button.isSelected() && button.isEnabled();
            for (Component t : targets) t.setEnabled(on);
        };
        button.addItemListener(e -> update.run());
        button.addPropertyChangeListener("enabled", e -> update.run());
        update.run();
    }
}
