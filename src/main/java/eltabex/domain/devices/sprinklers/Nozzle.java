package eltabex.domain.devices.sprinklers;

import eltabex.domain.devices.ADevice;

/** A nozzle: its PROP sprays, without a link, while the device is on. */
public class Nozzle extends ADevice {

	private static final long serialVersionUID = 1L;

	public Nozzle(String name) {
		// It starts without PROP, and setProp accepts properties of any kind.
		super(name);
	}
}
