package eltabex.domain.devices;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.InPin;

import thunderheadeng.units.UnitPoint3D;

/**
 * Base of the devices of DEVC records: what they measure (QUANTITY, SPEC_ID), where (XYZ or XB),
 * their properties (PROP_ID) and SETPOINT. The input is CTRL_ID; PROP gives a missing QUANTITY.
 */
public abstract class ADevice extends ADevcObject implements ISignalSink {

	private static final long serialVersionUID = 1L;

	/** XYZ, or null. */
	private UnitPoint3D d_loc;

	private DeviceProp d_prop;

	/** SETPOINT, or null. */
	private Double d_setpoint;

	/**
	 * The input pin holds what CTRL_ID names.
	 */
	private InPin d_inputPin = new InPin();

	protected ADevice(String name) {
		super(name);
	}

	/** XYZ, or null. */
	public UnitPoint3D getLocation() { return d_loc; }

	public void setLocation(UnitPoint3D loc) {
		// The point is kept as given, not copied here.
		d_loc = loc;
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

	/** A copy with its own pins; its input is connected as this one's. */
	@Override
	public Object clone() {
		// super.clone has already given the copy its own box and output pin.
		ADevice d = (ADevice) super.clone();
		// Without a new pin, the copy would share its input wiring with this device.
		d.d_inputPin = new InPin();
		// The copy is switched by the same sources, and this device keeps its wires.
		for (IOutPin p : d_inputPin.getConnections()) d.d_inputPin.connect(p);
		return d;
	}
}
