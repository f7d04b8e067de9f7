package eltabex.domain.signals;

import eltabex.domain.IPyroObject;

/** An object a device or control can drive: switch on or off, or activate. */
public interface ISignalSink extends IPyroObject {

	/**
	 * The pin through which devices and controls drive this object.
	 */
	InPin getInputPin();
}
