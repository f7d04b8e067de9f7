package eltabex.domain.output;

import java.util.function.Supplier;

import eltabex.domain.AFDSRecordObject;
import eltabex.io.fds.v6.QuantityMap;

import thunderheadeng.geometry.AABox;

/**
 * A slice output (FDS SLCF): a quantity recorded over a box (XB), which is a plane when one of
 * its sides is flat and a volume (3D slice) otherwise, or over a plane across the whole domain
 * (PBX, PBY or PBZ).
 */
public class Slice extends AFDSRecordObject {

	static final long serialVersionUID = 1L;

	/** The quantity's FDS name (QUANTITY). */
	private String d_quantity;

	/** The species the quantity is of (SPEC_ID), or null. */
	private String d_specId;

	/** The box (XB) in metres, or null for a plane across the domain. */
	private AABox d_bounds;

	/** With no box, the axis normal to the plane: 0 x, 1 y, 2 z. */
	private int d_planeAxis = -1;

	/** With no box, where the plane cuts its axis, in metres. */
	private double d_planePos;

	/**
	 * A new slice has neither a box nor a plane: bounds null and axis -1.
	 */
	public Slice(String name) {
		super(name, "SLCF");
	}

	/** The quantity's FDS name (QUANTITY). */
	public String getQuantityName() { return d_quantity; }

	public void setQuantityName(String quantity) {
		d_quantity = quantity;
		changedEvt();
	}

	/** The quantity recorded, read on get(). */
	public Supplier<QuantityMap.Quantity> getQuantity() {
		// Reads d_quantity when get() is called, not now, so a later setQuantityName changes what
		// the supplier gives.
		return () -> QuantityMap.Quantity.of(d_quantity);
	}

	/** The species the quantity is of (SPEC_ID), or null. */
	public String getSpecId() { return d_specId; }

	public void setSpecId(String specId) {
		d_specId = specId;
		changedEvt();
	}

	/** The box (XB) in metres, a copy; null when the slice is a plane across the domain. */
	public AABox getBounds() {
		if (d_bounds == null) return null;
		AABox b = new AABox();
		b.add(d_bounds);
		return b;
	}

	/** Records over the box (XB), in metres. */
	public void setBounds(AABox bounds) {
		// Copied into a fresh box so the caller's box stays separate; the plane axis goes back to
		// -1, as box and plane exclude each other.
		d_bounds = new AABox();
		d_bounds.add(bounds);
		d_planeAxis = -1;
		changedEvt();
	}

	/** The axis normal to a plane across the domain: 0 x, 1 y, 2 z; -1 when a box is given. */
	public int getPlaneAxis() { return d_planeAxis; }

	/** Where a plane across the domain cuts its axis, in metres. */
	public double getPlanePos() { return d_planePos; }

	/** Records over the plane across the domain normal to the axis (0 x, 1 y, 2 z) at pos metres. */
	public void setPlane(int axis, double pos) {
		if (axis < 0 || axis > 2) throw new IllegalArgumentException("axis " + axis);
		d_planeAxis = axis;
		d_planePos = pos;
		// Dropping the box makes getBounds return null, which marks a plane across the domain.
		d_bounds = null;
		changedEvt();
	}

	/** Whether the slice records over a volume: a box with no flat side. */
	public boolean is3D() {
		// Strict comparisons: a side of zero width makes a plane slice, and a plane across the
		// domain is never 3D.
		return d_bounds != null && d_bounds.max.x > d_bounds.min.x && d_bounds.max.y > d_bounds.min.y
			&& d_bounds.max.z > d_bounds.min.z;
	}

	/** A copy with its own box. */
	@Override
	public Object clone() {
		Slice s = (Slice) super.clone();
		s.d_bounds = getBounds();
		return s;
	}
}
