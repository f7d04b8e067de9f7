/*
 * Stand-in for thunderheadeng.gui.guiMultiStateCheckBox (the maker's library, not to be had):
 * a check box with a third, mixed state for several objects that differ.
 */
package thunderheadeng.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/** A check box whose state is 0 unchecked, 1 checked or 2 mixed; a click on a mixed box checks it. */
public class guiMultiStateCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    private int d_state;

    public guiMultiStateCheckBox(String text) {
        super(text);
        addItemListener(e -> {
            d_state = isSelected() ? 1 : 0;
            repaint();
        });
    }

    public int getState() {
        return d_state;
    }

    /** Sets the state: 0 unchecked, 1 checked, 2 mixed (shown unchecked with a bar in the box). */
    public void setState(int state) {
        super.setSelected(state == 1);
        d_state = state;
        repaint();
    }

    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        d_state = b ? 1 : 0;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Icon icon = UIManager.getIcon("CheckBox.icon");
        if (d_state != 2 || icon == null) return;
        int x = getInsets().left, h = icon.getIconHeight();
        int y = (getHeight() - h) / 2;
        g.setColor(getForeground());
        g.fillRect(x + 3, y + h / 2 - 1, icon.getIconWidth() - 6, 3);
    }
}
