package eltabex.domain.geom;

import java.awt.Color;
import java.util.Collection;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * A box cut out of the obstructions that permit holes (FDS HOLE); devices or controls on its
 * input pin open and close it.
 */
public class Hole extends AFDSObject implements IHole {

	/**
	 * Hole geometry is always a box, because the constructor takes one and setGeom keeps only
	 * boxes.
	 */
	static final long serialVersionUID = 1L;

	/** The colour holes are shown in. */
	private static final Color DISPLAY_COLOR = new Color(0.9f, 0.9f, 0.9f, 0.3f);

	/**
	 * Obstruction.intersectHoles cuts obstruction boxes by these bounds.
	 */
	private AABoxGeom d_geom;

	public Hole(String name, AABoxGeom geom) {
		super(name);
		d_geom = geom;
	}

	/** The box cut out. */
	public AABox getBounds() {
		return new AABox(d_geom.min, d_geom.max);
	}

	@Override
	public IGeomNode getGeom() {
		// A new node around the box on each call; setGeom flattens whatever node comes back.
		return GeomNodeUtil.newNode(d_geom);
	}

	/** Takes the placed geometry when it is a box; other geometry is ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		IGeom g = geom.flatten().getLocalGeom();
		if (g instanceof AABoxGeom) {
			d_geom = (AABoxGeom) g;
			changedEvt();
		}
	}

	/** Shown as its box, in a see-through grey from both sides. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// The alpha of DISPLAY_COLOR makes the box see-through.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(DISPLAY_COLOR, null, 0));
	}

	@Override
	public void getCustomFDSTypes(Collection<String> outTypes) {
		outTypes.add("HOLE");
	}
}
