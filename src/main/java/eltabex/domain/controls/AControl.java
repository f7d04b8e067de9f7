package eltabex.domain.controls;

import java.util.Collections;
import java.util.List;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.InPin;

/** Base of the controls: an input pin and one output pin. */
public abstract class AControl extends NamedPyroObject implements IControl {

	private static final long serialVersionUID = 1L;

	private InPin d_inputPin = new InPin();

	private OutPin d_outPin = new OutPin(this);

	protected AControl(String name) {
		super(name);
	}

	@Override
	public InPin getInputPin() { return d_inputPin; }

	@Override
	public List<OutPin> getOutputPins() { return Collections.singletonList(d_outPin); }

	/** A copy with its own pins; its input is connected as this one's. */
	@Override
	public Object clone() {
		AControl c = (AControl) super.clone();
		// The copy needs its own output pin, since a shared pin would still name the original as
		// its source.
		c.d_outPin = new OutPin(c);
		c.d_inputPin = new InPin();
		// The copy is wired to the same sources, and the original keeps its wires.
		for (IOutPin p : d_inputPin.getConnections()) c.d_inputPin.connect(p);
		return c;
	}
}
