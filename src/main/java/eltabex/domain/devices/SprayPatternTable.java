package eltabex.domain.devices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.AFDSRecordObject;

/**
 * The rows of an FDS TABL: for a spray pattern, each row gives latitudes, longitudes, velocity
 * and mass flow fraction (TABLE_DATA).
 */
public class SprayPatternTable extends AFDSRecordObject {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of tables. */
	public static final String FDS_TYPE = "TABL";

	private List<double[]> d_rows = new ArrayList<>();

	public SprayPatternTable(String name) {
		super(name, FDS_TYPE);
	}

	/** The rows, in order; not modifiable. */
	public List<double[]> getRows() { return Collections.unmodifiableList(d_rows); }

	public void addRow(double[] row) {
		// The row is copied, so later changes to the caller's array do not reach the table.
		d_rows.add(row.clone());
		changedEvt();
	}

	@Override
	public Object clone() {
		SprayPatternTable t = (SprayPatternTable) super.clone();
		// The copy gets its own list but shares the row arrays with the original.
		t.d_rows = new ArrayList<>(d_rows);
		return t;
	}
}
