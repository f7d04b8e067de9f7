package eltabex.domain.devices.detectors;

import eltabex.domain.devices.ADevice;

/** A smoke detector: its PROP is a smoke link (CHAMBER OBSCURATION), or it measures CHAMBER OBSCURATION with the FDS default detector. */
public class SmokeDetector extends ADevice {

	private static final long serialVersionUID = 1L;

	public SmokeDetector(String name) {
		// Without a PROP, it falls to the FDS default detector, as the class comment says.
		super(name);
	}
}
