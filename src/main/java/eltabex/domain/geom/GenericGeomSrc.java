package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/** Geometry shown in the model that FDS does not simulate (a drawing, say), in one colour. */
public class GenericGeomSrc extends NamedPyroObject implements IModelObj {

	static final long serialVersionUID = 1L;

	private IGeomNode d_geom;

	/**
	 * The colour is final, so it is fixed at creation, and setGeom changes only the geometry.
	 */
	private final Color d_color;

	public GenericGeomSrc(String name, IGeomNode geom, Color color) {
		super(name);
		d_geom = geom;
		d_color = color;
	}

	@Override
	public IGeomNode getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		d_geom = geom;
		changedEvt();
	}

	/** Shown in its colour from both sides. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// The props passed are not used, and every face gets the one colour.
		return new DisplayGeom(d_geom, new IPrimProps.Face(d_color, null, 0));
	}

	/** Always: there is nothing to switch off. */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/** Always shown. */
	@Override
	public boolean isVisible() {
		return true;
	}
}
