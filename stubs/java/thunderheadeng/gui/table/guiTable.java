/*
 * Stand-in for thunderheadeng.gui.table.guiTable (the maker's library, not to be had):
 * a table of fixed, typed columns (made by guiTableUtil).
 */
package thunderheadeng.gui.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table whose model grows when a value is set past its last row, and is cut back by
 * setRowLimit; cells are editable by column while the table is enabled.
 */
public class guiTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** The table's data: typed columns, rows added on setting a value past the end. */
    private static final class Model extends DefaultTableModel {
        private static final long serialVersionUID = 1L;
        private final Class<?>[] d_types;

        Model(String[] names, Class<?>[] types, int rows) {
            super(names, rows);
            d_types = types;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return d_types[col];
        }

        @Override
        public void setValueAt(Object v, int row, int col) {
            while (row >= getRowCount()) addRow(new Object[getColumnCount()]);
            super.setValueAt(v, row, col);
        }
    }

    private final boolean[] d_editable;

    guiTable(String[] names, Class<?>[] types, int rows) {
        super(new Model(names, types, rows));
        d_editable = new boolean[names.length];
        java.util.Arrays.fill(d_editable, true);
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return isEnabled() && d_editable[convertColumnIndexToModel(col)];
    }

    public void setColumnEditable(int col, boolean editable) {
        d_editable[col] = editable;
    }

    /** The column's cells are chosen from the options. */
    public void setColumnOptions(int col, String[] options) {
        getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JComboBox<>(options)));
    }

    /** Removes every row. */
    public void clearRows() {
        ((DefaultTableModel) getModel()).setRowCount(0);
    }

    /** Removes the rows past the limit. */
    public void setRowLimit(int limit) {
        if (getRowCount() > limit) ((DefaultTableModel) getModel()).setRowCount(limit);
    }

    /** Makes each column as wide as its header and cells; the width of all columns. */
    public int autoSizeColumns() {
        int total = 0;
        for (int c = 0; c < getColumnCount(); c++) {
            TableColumn col = getColumnModel().getColumn(c);
            TableCellRenderer hr = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
                : getTableHeader().getDefaultRenderer();
            int w = hr.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            for (int r = 0; r < getRowCount(); r++) {
                Component comp = prepareRenderer(getCellRenderer(r, c), r, c);
                w = Math.max(w, comp.getPreferredSize().width);
            }
            w += 2 * getIntercellSpacing().width + 8;
            col.setPreferredWidth(w);
            total += w;
        }
        setPreferredScrollableViewportSize(new Dimension(total, getPreferredScrollableViewportSize().height));
        return total;
    }
}
