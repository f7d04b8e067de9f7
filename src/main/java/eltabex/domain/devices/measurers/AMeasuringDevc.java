package eltabex.domain.devices.measurers;

import eltabex.domain.devices.ADevice;

/** Base of the devices that report a quantity at their place, without properties of a kind. */
public abstract class AMeasuringDevc extends ADevice {

	private static final long serialVersionUID = 1L;

	protected AMeasuringDevc(String name) {
		super(name);
	}
}
