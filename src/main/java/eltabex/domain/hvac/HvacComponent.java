package eltabex.domain.hvac;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.InPin;

/** A duct, node, fan or air coil of an HVAC system. */
public class HvacComponent extends AHvacObject implements ISignalSink {

	private static final long serialVersionUID = 1L;

	/** The kinds of components, by their TYPE_ID. */
	public enum Type { DUCT, NODE, FAN, AIRCOIL }

	private final Type d_type;

	/**
	 * Not final, so clone can give the copy a pin of its own.
	 */
	private InPin d_inputPin = new InPin();

	public HvacComponent(String name, Type type) {
		super(name);
		d_type = type;
	}

	@Override
	public String getFDSTypeId() { return d_type.name(); }

	@Override
	public InPin getInputPin() { return d_inputPin; }

	/** A copy with its own input pin, connected as this one's. */
	@Override
	public Object clone() {
		HvacComponent c = (HvacComponent) super.clone();
		// A new pin, so connecting or disconnecting the copy leaves this pin alone.
		c.d_inputPin = new InPin();
		for (IOutPin p : d_inputPin.getConnections()) c.d_inputPin.connect(p);
		return c;
	}
}
