package eltabex.domain.devices.sprinklers;

import eltabex.domain.devices.ADevice;

/** A sprinkler: its PROP is a sprinkler link (SPRINKLER LINK TEMPERATURE). */
public class Sprinkler extends ADevice {

	private static final long serialVersionUID = 1L;

	public Sprinkler(String name) {
		// It starts without PROP, and setProp accepts properties of any kind.
		super(name);
	}
}
