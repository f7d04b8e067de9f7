package eltabex.geom;

import java.util.function.Predicate;

import eltabex.domain.GridMergeUtil;
import eltabex.domain.geom.IHole;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.mv.displays.ClippingManager;

import thunderheadeng.scene3d.geom.IDisplayProps;

/** The settings model objects are shown with. */
public interface IPyroDisplayProps extends IDisplayProps {

	/** How far tessellated faces may stray from curved faces. */
	double getFaceError();

	/** How far tessellated edges may stray from curves. */
	double getCurveError();

	/** The holes that cut the obstructions shown. */
	Predicate<IHole> getHoleFilter();

	/** The boundary of the union of the meshes shown. */
	GridMergeUtil.MergeResult getMergedMeshes();

	/** Whether vents show which way they face. */
	boolean getVentOrientVisible();

	/** The rasterizer that shows obstructions as FDS sees them, or null to show their geometry. */
	FDSRasterization getRasterizer();

	/** The clipping of the view, or null for none. */
	ClippingManager getClippingManager();
}
