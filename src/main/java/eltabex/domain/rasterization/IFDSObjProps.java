package eltabex.domain.rasterization;

import thunderheadeng.scene3d.geom.IPrimProps;

/** Makes the FDS properties of the pieces an object is rasterized into. */
public interface IFDSObjProps {

	/** The display properties of one face of a rasterized block. */
	IPrimProps generateDisplayProps(FaceProps props);
}
