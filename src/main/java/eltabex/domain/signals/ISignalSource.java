package eltabex.domain.signals;

import java.util.List;

import eltabex.domain.INamed;

/** A device or control whose output can drive other objects. */
public interface ISignalSource extends INamed {

	/**
	 * The pins that other objects' input pins connect to.
	 */
	List<? extends IOutPin> getOutputPins();
}
