package eltabex.domain.geom;

import java.awt.Color;

import eltabex.PyroMod;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.signals.ISignalSink;
import eltabex.geom.IPyroDisplayProps;

import thunderheadeng.cad.out.TeciGeomWriter;
import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.geom.DisplayGeom;

/** A model object whose faces carry surfaces and colours, written as FDS records. */
public interface ISurfObj extends IModelObj, INamed, ISignalSink, ICustomFDSPropsContainer, TeciGeomWriter.IVisObj {

	/** The surfaces of the faces, one for all or one a face. */
	Surface[] getSurfaces();

	/**
	 * As many entries as getNumFaces, or one for all faces; Vent keeps only the first.
	 */
	void setSurfaces(Surface[] surfaces);

	/**
	 * The face count that the per-face surface and colour arrays are indexed by.
	 */
	int getNumFaces();

	/** The colours of the faces, one for all or one a face; null where the surface's colour shows. */
	Color[] getColors();

	/**
	 * In the shown implementations, none or null resets to the surfaces' colours.
	 */
	void setColors(Color... colors);

	/** The bounds of the placed geometry. */
	AABox getBounds();

	/** The description, written as the comment of the object's records; null for none. */
	String getDesc();

	/** How the object is split between fire and evacuation meshes; null: in all of them. */
	Evac getEvac();

	/**
	 * Both shown implementations start at WORLD.
	 */
	TexOrigin getTextureOrigin();

	/** A copy outside any composite. */
	Object clone();

	/** The geometry as the model shows it; by default as getDisplayGeom(props). */
	default DisplayGeom getDisplayGeom(PyroMod mod, IPyroDisplayProps props) {
		return getDisplayGeom(props);
	}
}
