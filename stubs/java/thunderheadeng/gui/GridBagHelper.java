/*
 * Stand-in for thunderheadeng.gui.GridBagHelper (the maker's library, not to be had):
 * lays out a panel row by row in a GridBagLayout.
 */
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Adds rows to a container. A row is a list of items, each taking effect on the component
 * before it: a Component (or a String, shown as a label) starts a cell; a Double is the cell's
 * horizontal weight (it then fills across); a double[] its horizontal and vertical weights (it
 * fills both ways); an Integer the count of columns it spans (REMAINING: to the row's end); an
 * int[] its top and left gaps; an Anchor where it sits. Null items are left out.
 */
public class GridBagHelper {

    /** Spans a cell to the row's end. */
    public static final int REMAINING = GridBagConstraints.REMAINDER;

    /** Where a cell's component sits in its cell. */
    public enum Anchor {
        CENTER(GridBagConstraints.CENTER), WEST(GridBagConstraints.WEST), EAST(GridBagConstraints.EAST),
        NORTH(GridBagConstraints.NORTH), SOUTH(GridBagConstraints.SOUTH);

        final int d_value;

        Anchor(int value) {
            d_value = value;
        }
    }

    private static final int INDENT = 16, GAP = 6;

    private final Container d_container;
    private int d_row;
    private int d_indent;
    private boolean d_vertWeight;
    /** The component of the cell being read. */
    private Component d_pending;

    public GridBagHelper(Container container) {
        d_container = container;
        if (!(container.getLayout() instanceof GridBagLayout)) container.setLayout(new GridBagLayout());
    }

    /** @param border whether the container gets an empty border around its rows */
    public GridBagHelper(JComponent container, boolean border) {
        this(container);
        if (border) container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }

    /** Rows added after this sit one step further in. */
    public void indent() {
        d_indent++;
    }

    public void unindent() {
        if (d_indent > 0) d_indent--;
    }

    /** Adds a row at the current indent. */
    public void addRow(Object... items) {
        addRowAt(d_indent, items);
    }

    /** Adds a row one step further in than the current indent. */
    public void addIdentRow(Object... items) {
        addRowAt(d_indent + 1, items);
    }

    /** Adds a component across the whole row, filling it. */
    public void addFilledRow(Component comp) {
        addRowAt(d_indent, comp, 1.0, REMAINING);
    }

    /** Adds a section title across the row. */
    public void addTitle(String title) {
        addFilledRow(new TitleSeparator(title));
    }

    /** Adds a line across the row. */
    public void addSeparator() {
        addFilledRow(new JSeparator());
    }

    /** Ends the layout: the space left goes below the rows and to their right. */
    public void finalizeRows() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = d_row++;
        c.gridwidth = REMAINING;
        c.weightx = 1.0;
        c.weighty = d_vertWeight ? 0.0 : 1.0;
        d_container.add(Box.createGlue(), c);
    }

    private void addRowAt(int indent, Object... items) {
        GridBagConstraints c = null;
        int x = 0;
        for (Object item : items) {
            if (item == null) continue;
            if (item instanceof Component || item instanceof String) {
                if (c != null) x = place(c, x);
                c = new GridBagConstraints();
                c.gridx = x;
                c.gridy = d_row;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(d_row == 0 ? 0 : GAP, x == 0 ? indent * INDENT : GAP, 0, 0);
                d_pending = item instanceof String ? new guiLabel((String) item) : (Component) item;
            } else if (c == null) {
                throw new IllegalArgumentException("row item before any component: " + item);
            } else if (item instanceof Double) {
                c.weightx = (Double) item;
                c.fill = GridBagConstraints.HORIZONTAL;
            } else if (item instanceof double[]) {
                c.weightx = ((double[]) item)[0];
                c.weighty = ((double[]) item)[1];
                c.fill = GridBagConstraints.BOTH;
                d_vertWeight |= c.weighty > 0;
            } else if (item instanceof int[]) {
                c.insets.top = ((int[]) item)[0];
                c.insets.left = ((int[]) item)[1];
            } else if (item instanceof Integer) {
                c.gridwidth = (Integer) item;
            } else if (item instanceof Anchor) {
                c.anchor = ((Anchor) item).d_value;
                c.fill = GridBagConstraints.NONE;
            } else {
                throw new IllegalArgumentException("row item " + item);
            }
        }
        if (c != null) place(c, x);
        d_row++;
    }

    /** Adds the pending component; the column after its cell. */
    private int place(GridBagConstraints c, int x) {
        d_container.add(d_pending, c);
        return x + Math.max(c.gridwidth, 1);
    }
}
