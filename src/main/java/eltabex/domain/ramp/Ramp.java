package eltabex.domain.ramp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.domain.AFDSRecordObject;

/**
 * A function given by points: the value F, a fraction of the property it scales or the property
 * itself in the unit of the unit code, over the input.
 */
public class Ramp extends AFDSRecordObject implements Serializable {

	static final long serialVersionUID = 1L;

	private final IRampInput d_input;

	private final int d_unitCode;

	/** Points as {input, value}, in input order. */
	private final List<double[]> d_points;

	public Ramp(String name, IRampInput input, int unitCode, List<double[]> points) {
		super(name, "RAMP");
		d_input = input;
		d_unitCode = unitCode;
		// The list is copied but the point arrays are the caller's; nothing here sorts the points,
		// so callers give them in input order.
		d_points = new ArrayList<>(points);
	}

	public IRampInput getInput() { return d_input; }

	/** The points as {input, value}; not modifiable. */
	public List<double[]> getPoints() { return Collections.unmodifiableList(d_points); }
}
