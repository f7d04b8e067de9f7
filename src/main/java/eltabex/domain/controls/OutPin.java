/*
 * Wraps a signal source as its output pin, so wiring code can reach the source from the pin.
 */
package eltabex.domain.controls;

import java.io.Serializable;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;

/** The output pin of a device or control. */
public class OutPin implements IOutPin, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed for the pin's life, so a cloned device builds a new pin rather than sharing this one.
	 */
	private final ISignalSource d_source;

	public OutPin(ISignalSource source) {
		d_source = source;
	}

	@Override
	public ISignalSource getSource() { return d_source; }

	@Override
	public String toString() { return "OutPin(" + d_source.getName() + ")"; }
}
