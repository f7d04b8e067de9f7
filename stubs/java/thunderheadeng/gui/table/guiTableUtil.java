/*
 * Stand-in for thunderheadeng.gui.table.guiTableUtil (the maker's library, not to be had).
 */
package thunderheadeng.gui.table;

import java.awt.Dimension;

/** Makes tables. */
public final class guiTableUtil {

    private guiTableUtil() {
    }

    /** A table of the named, typed columns with rows blank rows. */
    public static guiTable fixedColumnTable(String[] names, Class<?>[] types, int rows) {
        return fixedColumnTable(names, types, rows, rows, 0);
    }

    /**
     * A table of the named, typed columns with rows blank rows, cut back to rowLimit, with
     * visibleRows of them in view (0: the default view height).
     */
    public static guiTable fixedColumnTable(String[] names, Class<?>[] types, int rows, int rowLimit, int visibleRows) {
        guiTable t = new guiTable(names, types, rows);
        t.setRowLimit(rowLimit);
        if (visibleRows > 0) {
            t.setPreferredScrollableViewportSize(new Dimension(t.getPreferredScrollableViewportSize().width,
                visibleRows * t.getRowHeight()));
        }
        return t;
    }
}
