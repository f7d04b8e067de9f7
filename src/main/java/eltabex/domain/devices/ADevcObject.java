package eltabex.domain.devices;

import java.util.Collections;
import java.util.List;

import eltabex.domain.AFDSRecordObject;
import eltabex.domain.controls.OutPin;

/**
 * Base of the objects of DEVC records: what they measure (QUANTITY, SPEC_ID), over which box
 * (XB), and the output pin their value drives.
 */
public abstract class ADevcObject extends AFDSRecordObject implements IDevice {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of devices. */
	public static final String FDS_TYPE = "DEVC";

	/** QUANTITY as written, or null. */
	private String d_quantity;

	/** SPEC_ID, or null. */
	private String d_specId;

	/** XB in metres, in FDS order, or null. */
	private double[] d_xb;

	/**
	 * There is one output pin, created with the object and naming it as its source.
	 */
	private OutPin d_outPin = new OutPin(this);

	protected ADevcObject(String name) {
		// The record type is always DEVC.
		super(name, FDS_TYPE);
	}

	/** The FDS QUANTITY as written, or null. */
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

	/** XB in metres, in FDS order (x1, x2, y1, y2, z1, z2), or null. */
	public double[] getXB() { return d_xb == null ? null : d_xb.clone(); }

	public void setXB(double[] xb) {
		d_xb = xb == null ? null : xb.clone();
		changedEvt();
	}

	@Override
	public List<OutPin> getOutputPins() { return Collections.singletonList(d_outPin); }

	/** A copy with its own box and output pin. */
	@Override
	public Object clone() {
		ADevcObject d = (ADevcObject) super.clone();
		// Without this, the copy would share the box array with the original.
		d.d_xb = d_xb == null ? null : d_xb.clone();
		// The copy gets a new pin, so that pin names the copy as its source.
		d.d_outPin = new OutPin(d);
		return d;
	}
}
