package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.AWriteablePyroObject;

/**
 * The Plot3D output of the model, one per model (DUMP PLOT3D_QUANTITY and PLOT3D_SPEC_ID): the
 * quantities written to each Plot3D file. No quantity given means the FDS default ones.
 */
public class Plot3d extends AWriteablePyroObject {

	static final long serialVersionUID = 1L;

	/** The quantities' FDS names by slot; null for a slot left to FDS. */
	private List<String> d_quantities = new ArrayList<>();

	/** The species of the quantities by slot; null for none. */
	private List<String> d_specIds = new ArrayList<>();

	/** The quantities' FDS names by slot (from 0); null for a slot left to FDS. */
	public List<String> getQuantities() { return Collections.unmodifiableList(d_quantities); }

	/** The species of the quantities by slot (from 0); null for none. */
	public List<String> getSpecIds() { return Collections.unmodifiableList(d_specIds); }

	/** Sets the quantities and species by slot; null entries are slots left to FDS or without species. */
	public void setQuantities(List<String> quantities, List<String> specIds) {
		// Both lists are copied and indexed by the same slot; nothing checks they are the same
		// length, so a slot may lack a species entry.
		d_quantities = new ArrayList<>(quantities);
		d_specIds = new ArrayList<>(specIds);
		// One change event for both lists.
		changedEvt();
	}
}
