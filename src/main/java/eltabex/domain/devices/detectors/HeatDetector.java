package eltabex.domain.devices.detectors;

import eltabex.domain.devices.ADevice;

/** A heat detector: its PROP is a heat link (LINK TEMPERATURE). */
public class HeatDetector extends ADevice {

	private static final long serialVersionUID = 1L;

	public HeatDetector(String name) {
		// It starts without PROP, and setProp accepts properties of any kind.
		super(name);
	}
}
