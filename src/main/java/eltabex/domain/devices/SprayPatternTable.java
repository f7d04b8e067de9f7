package eltabex.domain.devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;

/**
 * The rows of an FDS TABL: for a spray pattern, each row gives latitudes, longitudes, velocity
 * and mass flow fraction (TABLE_DATA).
 */
public class SprayPatternTable extends NamedPyroObject implements ICustomFDSPropsContainer {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of tables. */
	public static final String FDS_TYPE = "TABL";

	private List<double[]> d_rows = new ArrayList<>();

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	public SprayPatternTable(String name) {
		super(name);
	}

	/** The rows, in order; not modifiable. */
	public List<double[]> getRows() { return Collections.unmodifiableList(d_rows); }

	public void addRow(double[] row) {
		d_rows.add(row.clone());
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add(FDS_TYPE);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return FDS_TYPE.equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		if (!FDS_TYPE.equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}

	@Override
	public Object clone() {
		SprayPatternTable t = (SprayPatternTable) super.clone();
		t.d_rows = new ArrayList<>(d_rows);
		return t;
	}
}
