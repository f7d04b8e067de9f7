package eltabex.gui;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;

import eltabex.Intl;
import eltabex.domain.AWriteablePyroObject;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableUtil;

/**
 * The Advanced tab: the custom FDS props of the edited objects (fields written into their
 * records as given), and whether the objects are written even when nothing uses them.
 */
public class CustomFDSPanel extends guiPanel {

	private static final long serialVersionUID = 1L;

	/** What the panel shows besides the props: the force-write flag, and how many record types of each object it edits. */
	public static class AdvPropWrapper {

		public final boolean forceWrite;

		public final int numTypes;

		public AdvPropWrapper(boolean forceWrite, int numTypes) {
			this.forceWrite = forceWrite;
			this.numTypes = numTypes;
		}
	}

	private final int d_rows;

	private final guiCheckBox d_forceWriteCB = new guiCheckBox(Intl.intl("Write to FDS even when unused"));

	private final guiTable d_table;

	/** Per record type edited, the props all the loaded objects share, as the table showed them. */
	private final Map<String, Map<String, String>> d_shown = new LinkedHashMap<>();

	/** @param rows the rows of props in view */
	public CustomFDSPanel(int rows) {
		super(new GridBagLayout());
		d_rows = rows;
		d_table = guiTableUtil.fixedColumnTable(new String[] { Intl.intl("Type"), Intl.intl("Field"), Intl.intl("Value") },
			new Class[] { String.class, String.class, String.class }, rows, Integer.MAX_VALUE, rows);
		// The type column is read-only, so every row keeps the type load gave it.
		d_table.setColumnEditable(0, false);
		GridBagHelper helper = new GridBagHelper(this, true);
		helper.addRow(d_forceWriteCB);
		helper.addRow(Intl.intl("Custom FDS fields, written as entered:"));
		helper.addRow(new JScrollPane(d_table), new double[] { 1.0, 1.0 });
		helper.finalizeRows();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		d_forceWriteCB.setEnabled(enabled);
		d_table.setEnabled(enabled);
	}

	/** Empties the table. */
	public void clear() {
		d_shown.clear();
		d_table.clearRows();
	}

	/** Shows the props the objects share for their first record types, and the wrapper's flag. */
	public void load(Collection<? extends ICustomFDSPropsContainer> objs, AdvPropWrapper wrapper) {
		clear();
		d_forceWriteCB.setSelected(wrapper.forceWrite);
		for (String type : types(objs, wrapper.numTypes)) {
			Map<String, String> common = null;
			for (ICustomFDSPropsContainer o : objs) {
				Map<String, String> p = o.getCustomFDSProps(type).getProps();
				// The first object seeds the map; each later object removes fields it lacks or
				// holds with a different value. Example: {X=1, Y=2} and {X=1, Y=3} give {X=1}.
				if (common == null) common = new LinkedHashMap<>(p);
				else common.entrySet().removeIf(e -> !e.getValue().equals(p.get(e.getKey())));
			}
			d_shown.put(type, common);
		}
		int row = 0;
		for (Map.Entry<String, Map<String, String>> t : d_shown.entrySet()) {
			for (Map.Entry<String, String> e : t.getValue().entrySet()) {
				d_table.setValueAt(t.getKey(), row, 0);
				d_table.setValueAt(e.getKey(), row, 1);
				d_table.setValueAt(e.getValue(), row++, 2);
			}
		}
		// blank rows to add fields in, of the first type
		String first = d_shown.isEmpty() ? "" : d_shown.keySet().iterator().next();
		// Adds d_rows blank rows after the filled ones.
		for (int n = row + d_rows; row < n; row++) d_table.setValueAt(first, row, 0);
	}

	/**
	 * Writes the table into the objects: per record type, the props the table showed are replaced
	 * by the rows of that type with a field name; props not shared by all objects stay.
	 */
	public void save(Collection<? extends ICustomFDSPropsContainer> objs) {
		// Stops any edit in progress so the value being typed is in the table before it is read.
		if (d_table.isEditing()) d_table.getCellEditor().stopCellEditing();
		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		for (String type : d_shown.keySet()) rows.put(type, new LinkedHashMap<>());
		for (int r = 0; r < d_table.getRowCount(); r++) {
			String type = trim(d_table.getValueAt(r, 0)), field = trim(d_table.getValueAt(r, 1));
			// Rows without a field name, or of a type load didn't show, are ignored.
			if (field.isEmpty() || !rows.containsKey(type)) continue;
			// Field names are uppercased, so names differing only in case merge, and the later row
			// wins.
			rows.get(type).put(field.toUpperCase(), trim(d_table.getValueAt(r, 2)));
		}
		for (ICustomFDSPropsContainer o : objs) {
			for (Map.Entry<String, Map<String, String>> t : rows.entrySet()) {
				Map<String, String> p = new LinkedHashMap<>(o.getCustomFDSProps(t.getKey()).getProps());
				// Removing every shown field first means a shown field deleted from the table is
				// removed from each object. Fields not shared by all objects were never shown, so
				// they stay.
				p.keySet().removeAll(d_shown.get(t.getKey()).keySet());
				p.putAll(t.getValue());
				CustomFDSProps props = CustomFDSProps.get(p);
				// Objects are set only when their props change, so unchanged objects see no call.
				if (!props.equals(o.getCustomFDSProps(t.getKey()))) o.setCustomFDSProps(t.getKey(), props);
			}
			// Only AWriteablePyroObject carries the force-write flag; other containers take just
			// the props.
			if (o instanceof AWriteablePyroObject && ((AWriteablePyroObject) o).isForceWrite() != d_forceWriteCB.isSelected()) {
				((AWriteablePyroObject) o).setForceWrite(d_forceWriteCB.isSelected());
			}
		}
	}

	/** The first n record types of the first object. */
	private static List<String> types(Collection<? extends ICustomFDSPropsContainer> objs, int n) {
		List<String> types = new ArrayList<>();
		if (!objs.isEmpty()) objs.iterator().next().getCustomFDSTypes(types);
		// n is clamped to the types available. Only the first object's types are read.
		return types.subList(0, Math.min(n, types.size()));
	}

	private static String trim(Object v) {
		return v == null ? "" : v.toString().trim();
	}
}
