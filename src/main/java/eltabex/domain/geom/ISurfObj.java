package eltabex.domain.geom;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;

/** A model object whose faces carry surfaces. */
public interface ISurfObj extends IPyroObject {

	/** The surfaces of the faces, one for all or one a face. */
	Surface[] getSurfaces();

	int getNumFaces();
}
