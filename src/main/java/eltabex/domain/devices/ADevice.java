package eltabex.domain.devices;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.controls.OutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.InPin;

import thunderheadeng.units.UnitPoint3D;

/**
 * Base of the devices of DEVC records: what they measure (QUANTITY, SPEC_ID), where (XYZ or XB),
 * their properties (PROP_ID) and SETPOINT. The input takes the control a device reports
 * (CTRL_ID).
 */
public abstract class ADevice extends NamedPyroObject implements IDevice, ISignalSink, ICustomFDSPropsContainer {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of devices. */
	public static final String FDS_TYPE = "DEVC";

	/** QUANTITY as written, or null. */
	private String d_quantity;

	/** SPEC_ID, or null. */
	private String d_specId;

	/** XYZ, or null. */
	private UnitPoint3D d_loc;

	/** XB in metres, in FDS order, or null. */
	private double[] d_xb;

	private DeviceProp d_prop;

	/** SETPOINT, or null. */
	private Double d_setpoint;

	private InPin d_inputPin = new InPin();

	private OutPin d_outPin = new OutPin(this);

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected ADevice(String name) {
		super(name);
	}

	/** The FDS QUANTITY as written, or null (the device's PROP then gives it). */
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

	/** XYZ, or null. */
	public UnitPoint3D getLocation() { return d_loc; }

	public void setLocation(UnitPoint3D loc) {
		d_loc = loc;
		changedEvt();
	}

	/** XB in metres, in FDS order (x1, x2, y1, y2, z1, z2), or null. */
	public double[] getXB() { return d_xb == null ? null : d_xb.clone(); }

	public void setXB(double[] xb) {
		d_xb = xb == null ? null : xb.clone();
		changedEvt();
	}

	/** The device's properties (PROP_ID), or null. */
	public DeviceProp getProp() { return d_prop; }

	public void setProp(DeviceProp prop) {
		d_prop = prop;
		changedEvt();
	}

	/** SETPOINT, or null. */
	public Double getSetpoint() { return d_setpoint; }

	public void setSetpoint(Double setpoint) {
		d_setpoint = setpoint;
		changedEvt();
	}

	@Override
	public InPin getInputPin() { return d_inputPin; }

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

	/** A copy with its own pins; its input is connected as this one's. */
	@Override
	public Object clone() {
		ADevice d = (ADevice) super.clone();
		d.d_xb = d_xb == null ? null : d_xb.clone();
		d.d_outPin = new OutPin(d);
		d.d_inputPin = new InPin();
		for (IOutPin p : d_inputPin.getConnections()) d.d_inputPin.connect(p);
		return d;
	}
}
