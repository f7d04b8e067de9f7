package eltabex.domain.output;

import java.util.Collection;

import javax.vecmath.Point3d;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;

/** A profile output (FDS PROF): a quantity recorded through a solid wall at a point. */
public class Profile extends NamedPyroObject implements ICustomFDSPropsContainer {

	static final long serialVersionUID = 1L;

	/** The quantity's FDS name (QUANTITY). */
	private String d_quantity;

	/** The point on the wall (XYZ), in metres. */
	private Point3d d_location = new Point3d();

	/** The direction the wall faces (IOR): +-1 x, +-2 y, +-3 z. */
	private int d_ior;

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	public Profile(String name) {
		super(name);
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
		d_location = new Point3d(p);
		changedEvt();
	}

	/** The direction the wall faces (IOR): +-1 x, +-2 y, +-3 z. */
	public int getIOR() { return d_ior; }

	public void setIOR(int ior) {
		d_ior = ior;
		changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add("PROF");
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return "PROF".equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		if (!"PROF".equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}

	/** A copy with its own location. */
	@Override
	public Object clone() {
		Profile p = (Profile) super.clone();
		p.d_location = new Point3d(d_location);
		return p;
	}
}
