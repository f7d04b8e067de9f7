package eltabex.domain.geom;

import eltabex.domain.IPyroGeomSrc;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;

/** An object placed in the model's space. */
public interface IModelObj extends IPyroGeomSrc {

	/** The object's geometry. */
	IGeomNode getGeom();

	/**
	 * Implementations may accept only some geometry: Hole and Vent ignore anything that isn't a
	 * box.
	 */
	void setGeom(IGeomNode geom);

	/** The geometry as it is shown, with its display properties. */
	DisplayGeom getDisplayGeom(IDisplayProps props);

	/** Whether the object takes part in the simulation. */
	boolean isEnabled();

	/** Whether the object is shown. */
	boolean isVisible();
}
