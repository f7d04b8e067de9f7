package eltabex.domain.devices.aspiration;

import eltabex.domain.devices.ADevice;

/** A sampling point of an aspiration detector: a DEVC whose DEVC_ID names the aspirator. */
public class AspiratorSampler extends ADevice {

	private static final long serialVersionUID = 1L;

	private Aspirator d_aspirator;

	public AspiratorSampler(String name) {
		super(name);
	}

	/** The aspirator that draws from this sampler (DEVC_ID), or null. */
	public Aspirator getAspirator() { return d_aspirator; }

	/**
	 * This is package-private, so the link is set within this package, as addSampler does.
	 */
	void setAspirator(Aspirator aspirator) {
		d_aspirator = aspirator;
		changedEvt();
	}
}
