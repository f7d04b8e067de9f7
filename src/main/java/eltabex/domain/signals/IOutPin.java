package eltabex.domain.signals;

/** The output of a device or control, which input pins connect to. */
public interface IOutPin {

	/** The device or control the pin belongs to. */
	ISignalSource getSource();
}
