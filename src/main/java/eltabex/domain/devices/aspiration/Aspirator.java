package eltabex.domain.devices.aspiration;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.devices.ADevice;

/**
 * An aspiration detector (QUANTITY='ASPIRATION'): it draws gas from the sampling devices that
 * name it in their DEVC_ID.
 */
public class Aspirator extends ADevice {

	private static final long serialVersionUID = 1L;

	/** The FDS QUANTITY of aspiration detectors. */
	public static final String QUANTITY = "ASPIRATION";

	private List<AspiratorSampler> d_samplers = new ArrayList<>();

	public Aspirator(String name) {
		super(name);
	}

	/** Adds a sampling device, which then names this aspirator. */
	public void addSampler(AspiratorSampler sampler) {
		// A sampler already listed is not added twice, but it still points back here.
		if (!d_samplers.contains(sampler)) d_samplers.add(sampler);
		// This keeps both sides in step, so the sampler's DEVC_ID names this aspirator.
		sampler.setAspirator(this);
		changedEvt();
	}


	@Override
	public Object clone() {
		Aspirator a = (Aspirator) super.clone();
		// The copy gets its own list of the same samplers, and they still name the original.
		a.d_samplers = new ArrayList<>(d_samplers);
		return a;
	}
}
