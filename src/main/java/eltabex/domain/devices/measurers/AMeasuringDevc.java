package eltabex.domain.devices.measurers;

import java.util.function.Supplier;

import eltabex.domain.devices.ADevice;
import eltabex.io.fds.v6.QuantityMap;

/** Base of the devices that report a quantity at their place, without properties of a kind. */
public abstract class AMeasuringDevc extends ADevice {

	private static final long serialVersionUID = 1L;

	protected AMeasuringDevc(String name) {
		super(name);
	}

	/** The quantity reported: the device's QUANTITY, else its properties' (PROP_ID), read on get(). */
	public Supplier<QuantityMap.Quantity> getQuantity() {
		// Each get() reads anew. The device's own QUANTITY wins, and PROP's is used only when that
		// is null. With neither set, of gets null.
		return () -> QuantityMap.Quantity.of(getFDSQuantity() != null || getProp() == null
			? getFDSQuantity() : getProp().getFDSQuantity());
	}
}
