package eltabex.domain;

import thunderheadeng.geometry.AABox;

/** A computational mesh (FDS MESH): its box and its number of cells along each axis. */
public class Grid extends AFDSRecordObject {

	static final long serialVersionUID = 1L;

	/** The FDS record type a grid is written as. */
	public static final String FDS_TYPE = "MESH";

	private AABox d_bounds;

	/** Cells along x, y and z. */
	private int[] d_ijk;

	private boolean d_enabled;

	private boolean d_visible;

	/** The mesh ID, its box in metres, and its cells along x, y and z. */
	public Grid(String name, AABox bounds, int[] ijk) {
		super(name, FDS_TYPE);
		// The box and the cells are copied, so later changes to the caller's objects don't reach
		// the mesh.
		d_bounds = copy(bounds);
		d_ijk = ijk.clone();
		// A new mesh starts enabled and shown.
		d_enabled = true;
		d_visible = true;
	}

	private static AABox copy(AABox b) {
		AABox out = new AABox();
		out.add(b);
		return out;
	}

	/** The mesh's box, in metres; a copy. */
	public AABox getBounds() { return copy(d_bounds); }

	/** The cells along x, y and z; a copy. */
	public int[] getIJK() { return d_ijk.clone(); }

	/** Whether the mesh takes part in the simulation. */
	public boolean isEnabled() { return d_enabled; }

	/** Whether the mesh is shown. */
	public boolean isVisible() { return d_visible; }

	/** A copy with its own box and cells. */
	@Override
	public Object clone() {
		// super.clone() is shallow and would share the box and cell array with the original.
		Grid g = (Grid) super.clone();
		g.d_bounds = copy(d_bounds);
		g.d_ijk = d_ijk.clone();
		return g;
	}
}
