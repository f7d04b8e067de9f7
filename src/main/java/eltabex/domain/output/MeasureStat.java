package eltabex.domain.output;

import eltabex.domain.devices.ADevcObject;

/**
 * A statistics device: a DEVC that reports a STATISTICS of its QUANTITY over a region (XB), or
 * over the surfaces of a SURF_ID.
 */
public class MeasureStat extends ADevcObject {

	private static final long serialVersionUID = 1L;

	/** STATISTICS ('MAX', 'MEAN', 'VOLUME INTEGRAL', ...). */
	private String d_statistics;

	public MeasureStat(String name) {
		super(name);
	}

	/** STATISTICS, as FDS names it. */
	public String getStatistics() { return d_statistics; }

	public void setStatistics(String statistics) {
		// Stored as given, with no check against the FDS names; like every setter here, it fires
		// the change event.
		d_statistics = statistics;
		changedEvt();
	}
}
