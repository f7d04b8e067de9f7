package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.AFDSRecordObject;

/** An isosurface output (FDS ISOF): the surfaces where a quantity takes the given values. */
public class Isosurface extends AFDSRecordObject {

	static final long serialVersionUID = 1L;

	/** The quantity's FDS name (QUANTITY). */
	private String d_quantity;

	/** The species the quantity is of (SPEC_ID), or null. */
	private String d_specId;

	/** The values of the quantity on the surfaces (VALUE), in the quantity's FDS unit. */
	private List<Double> d_values = new ArrayList<>();

	public Isosurface(String name) {
		super(name, "ISOF");
	}

	/** The quantity's FDS name (QUANTITY). */
	public String getQuantityName() { return d_quantity; }

	public void setQuantityName(String quantity) {
		d_quantity = quantity;
		changedEvt();
	}

	/** The species the quantity is of (SPEC_ID), or null. */
	public String getSpecId() { return d_specId; }

	public void setSpecId(String specId) {
		d_specId = specId;
		changedEvt();
	}

	/** The values of the quantity on the surfaces (VALUE), in the quantity's FDS unit. */
	public List<Double> getValues() { return Collections.unmodifiableList(d_values); }

	public void setValues(List<Double> values) {
		// Copied so later changes to the caller's list do not reach this object; the getter hands
		// out only an unmodifiable view.
		d_values = new ArrayList<>(values);
		changedEvt();
	}

	/** A copy with its own values. */
	@Override
	public Object clone() {
		Isosurface s = (Isosurface) super.clone();
		// super.clone copies the list reference; the copy gets a list of its own so the two
		// objects never share one.
		s.d_values = new ArrayList<>(d_values);
		return s;
	}
}
