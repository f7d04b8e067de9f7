/*
 * Stand-in for thunderheadeng.gui.GridBagUtil (the maker's library, not to be had).
 */
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/** Adds components to a GridBagLayout container by their cell, insets, fill, weights and anchor. */
public final class GridBagUtil {

    private GridBagUtil() {
    }

    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right) {
        add(c, comp, x, y, w, h, top, left, bottom, right, GridBagConstraints.NONE, 0.0, 0.0);
    }

    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right, int fill, double wx, double wy) {
        add(c, comp, x, y, w, h, top, left, bottom, right, fill, wx, wy, GridBagConstraints.CENTER);
    }

    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right, int fill, double wx, double wy, int anchor) {
        c.add(comp, new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill,
            new Insets(top, left, bottom, right), 0, 0));
    }

    /** Adds glue below the container's rows, taking the space left. */
    public static void addGlue(Container c) {
        add(c, Box.createGlue(), 0, nextRow(c), GridBagConstraints.REMAINDER, 1, 0, 0, 0, 0,
            GridBagConstraints.BOTH, 1.0, 1.0);
    }

    /** Adds glue below the container's rows, taking the height left; the rows keep their width. */
    public static void addVerticalGlue(Container c) {
        add(c, Box.createVerticalGlue(), 0, nextRow(c), GridBagConstraints.REMAINDER, 1, 0, 0, 0, 0,
            GridBagConstraints.VERTICAL, 0.0, 1.0);
    }

    /** The row below the container's cells. */
    private static int nextRow(Container c) {
        GridBagLayout layout = (GridBagLayout) c.getLayout();
        int y = 0;
        for (Component comp : c.getComponents()) {
            GridBagConstraints gc = layout.getConstraints(comp);
            y = Math.max(y, gc.gridy + Math.max(gc.gridheight, 1));
        }
        return y;
    }
}
