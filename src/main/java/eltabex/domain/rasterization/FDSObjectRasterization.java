package eltabex.domain.rasterization;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.util.Pair;

/** An object rasterized onto the mesh cells: the blocks it became, with their face props. */
public class FDSObjectRasterization {

	/** The blocks, each with one props for all faces or six in FDS face order; not to be changed. */
	public final Pair<AABoxGeom, FaceProps[]>[] geoms;

	/** Makes the display properties of the blocks' faces. */
	public final IFDSObjProps fragGen;

	public FDSObjectRasterization(Pair<AABoxGeom, FaceProps[]>[] geoms, IFDSObjProps fragGen) {
		// The array is kept, not copied; the caller must not change it after handing it over.
		this.geoms = geoms;
		this.fragGen = fragGen;
	}
}
