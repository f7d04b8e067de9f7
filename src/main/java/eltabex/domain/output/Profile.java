package eltabex.domain.output;

import javax.vecmath.Point3d;

import eltabex.domain.AFDSRecordObject;

/** A profile output (FDS PROF): a quantity recorded through a solid wall at a point. */
public class Profile extends AFDSRecordObject {

	static final long serialVersionUID = 1L;

	/** The quantity's FDS name (QUANTITY). */
	private String d_quantity;

	/** The point on the wall (XYZ), in metres. */
	private Point3d d_location = new Point3d();

	/** The direction the wall faces (IOR): +-1 x, +-2 y, +-3 z. */
	private int d_ior;

	public Profile(String name) {
		super(name, "PROF");
	}

	/** The quantity's FDS name (QUANTITY). */
	public String getQuantityName() { return d_quantity; }

	public void setQuantityName(String quantity) {
		d_quantity = quantity;
		changedEvt();
	}

	/** The point on the wall (XYZ), in metres; a copy. */
	public Point3d getLocation() { return new Point3d(d_location); }

	public void setLocation(Point3d p) {
		// Copied in and out because Point3d is mutable; a caller changing its point afterwards
		// does not move the profile.
		d_location = new Point3d(p);
		changedEvt();
	}

	/** The direction the wall faces (IOR): +-1 x, +-2 y, +-3 z. */
	public int getIOR() { return d_ior; }

	/**
	 * Not checked against the six IOR values.
	 */
	public void setIOR(int ior) {
		d_ior = ior;
		changedEvt();
	}

	/** A copy with its own location. */
	@Override
	public Object clone() {
		Profile p = (Profile) super.clone();
		// super.clone would share the Point3d; the copy gets its own.
		p.d_location = new Point3d(d_location);
		return p;
	}
}
