package eltabex.domain;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import thunderheadeng.geometry.AABox;

/** A computational mesh (FDS MESH): its box and its number of cells along each axis. */
public class Grid extends NamedPyroObject implements ICustomFDSPropsContainer {

	static final long serialVersionUID = 1L;

	/** The FDS record type a grid is written as. */
	public static final String FDS_TYPE = "MESH";

	private AABox d_bounds;

	/** Cells along x, y and z. */
	private int[] d_ijk;

	private boolean d_enabled;

	private boolean d_visible;

	/** Custom FDS props by record type. */
	private Map<String, CustomFDSProps> d_customProps;

	/**
	 * @param name the mesh ID
	 * @param bounds the mesh's box, in metres
	 * @param ijk the cells along x, y and z
	 */
	public Grid(String name, AABox bounds, int[] ijk) {
		super(name);
		d_bounds = copy(bounds);
		d_ijk = ijk.clone();
		d_enabled = true;
		d_visible = true;
		d_customProps = new LinkedHashMap<>();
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

	public void setEnabled(boolean b) {
		d_enabled = b;
		changedEvt();
	}

	/** Whether the mesh is shown. */
	public boolean isVisible() { return d_visible; }

	public void setVisible(boolean b) {
		d_visible = b;
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add(FDS_TYPE);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return d_customProps.getOrDefault(fdsType, CustomFDSProps.EMPTY);
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		d_customProps.put(fdsType, props);
		changedEvt();
	}

	/** A copy with its own box, cells and custom props. */
	@Override
	public Object clone() {
		Grid g = (Grid) super.clone();
		g.d_bounds = copy(d_bounds);
		g.d_ijk = d_ijk.clone();
		g.d_customProps = new LinkedHashMap<>(d_customProps);
		return g;
	}
}
