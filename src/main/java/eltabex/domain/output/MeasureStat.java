package eltabex.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.controls.OutPin;
import eltabex.domain.devices.IDevice;

/**
 * A statistics device: a DEVC that reports a STATISTICS of its QUANTITY over a region (XB), or
 * over the surfaces of a SURF_ID.
 */
public class MeasureStat extends NamedPyroObject implements IDevice, ICustomFDSPropsContainer {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of statistics devices. */
	public static final String FDS_TYPE = "DEVC";

	/** QUANTITY, or null. */
	private String d_quantity;

	/** SPEC_ID, or null. */
	private String d_specId;

	/** STATISTICS ('MAX', 'MEAN', 'VOLUME INTEGRAL', ...). */
	private String d_statistics;

	/** XB in metres, in FDS order, or null. */
	private double[] d_xb;

	private OutPin d_outPin = new OutPin(this);

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	public MeasureStat(String name) {
		super(name);
	}

	/** The FDS QUANTITY, or null. */
	public String getFDSQuantity() { return d_quantity; }

	public void setFDSQuantity(String quantity) {
		d_quantity = quantity;
		changedEvt();
	}

	/** SPEC_ID, or null. */
	public String getSpecId() { return d_specId; }

	public void setSpecId(String specId) {
		d_specId = specId;
		changedEvt();
	}

	/** STATISTICS, as FDS names it. */
	public String getStatistics() { return d_statistics; }

	public void setStatistics(String statistics) {
		d_statistics = statistics;
		changedEvt();
	}

	/** XB in metres, in FDS order, or null. */
	public double[] getXB() { return d_xb == null ? null : d_xb.clone(); }

	public void setXB(double[] xb) {
		d_xb = xb == null ? null : xb.clone();
		changedEvt();
	}

	@Override
	public List<OutPin> getOutputPins() { return Collections.singletonList(d_outPin); }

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

	/** A copy with its own output pin. */
	@Override
	public Object clone() {
		MeasureStat m = (MeasureStat) super.clone();
		m.d_xb = d_xb == null ? null : d_xb.clone();
		m.d_outPin = new OutPin(m);
		return m;
	}
}
