/*
 * Writes FDS OBST records, either one per obstruction or one per rasterized block that several
 * obstructions share. Both protected renderBlock entry points end in the public renderBlock. The
 * first obstruction in the collection supplies the name, options, color and pin connections, and
 * the geometry's bounding box becomes XB. Face surfaces become SURF_ID, SURF_IDS or SURF_ID6
 * depending on how they vary. For that, faces are reordered into FDS face order by coding each
 * face's outward normal as a signed axis, ±1, ±2 or ±3. Every record written appends the running
 * record count to each source obstruction's list, which getObstIxes exposes.
 */
package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * Class for rendering FDS obstructions
 */
public class ObstructionRenderer extends AFDSObjRenderer<IObstruction> implements IObstructionRenderer {
	private final PinConnectionRenderer d_pinConns;

	/**
	 * Ordered OBST record indices for each obstruction
	 */
	private final Map<IObstruction, List<Integer>> d_obstIxes = new LinkedIdentityHashMap();

	/**
	 * Number of obstruction records written out to fds
	 */
	private int d_obstIx = 0;


	public ObstructionRenderer(FDSRasterization fr, PinConnectionRenderer pc) {
		super(fr);
		d_pinConns = pc;
	}

	@Override
	public Map<IObstruction, List<Integer>> getObstIxes() {
		return d_obstIxes;
	}

	@Override
	protected boolean renderBlock(IFDSRecordRenderer rr, AABoxGeom geom, Collection<IObstruction> objs, FaceProps[] fProps) {
		// Splits the per-face properties into parallel color and surface arrays by face index, so
		// the block path and the single-obstruction path share one signature.
		Color[] fColor = new Color[fProps.length];
		Surface[] fSurf = new Surface[fProps.length];
		for (int i = 0; i < fProps.length; ++i) {
			fColor[i] = fProps[i].color;
			fSurf[i] = fProps[i].surface;
		}
		return renderBlock(rr, geom, objs, fColor, fSurf);
	}

	@Override
	protected boolean renderBlock(IFDSRecordRenderer rr, IObstruction obst) {
		// A single obstruction is written from its flattened local geometry, using its own
		// per-face colors and surfaces.
		return renderBlock(rr, obst.getGeom().flatten().getLocalGeom(), Collections.singleton(obst), obst.getColors(), obst.getSurfaces());
	}

	public boolean renderBlock(IFDSRecordRenderer rr, IGeom geom, Collection<IObstruction> objs, Color[] fColor, Surface[] fSurf) {
		// objs must not be empty. Only this first element supplies record attributes; the others
		// only receive the record index below.
		IObstruction rep = objs.iterator().next();

		FDSRenderRecord obst = FDS6Const.newRenderRecord("OBST");
		obst.setValue("ID", rep.getName());
		obst.setComment(rep.getDesc());

		renderAABox(obst, "XB", geom.getBoundingBox(new AABox()));
		renderEvac(obst, "EVACUATION", "MESH_ID", rep.getEvac());

		// Only face 0's color and surface decide the record's color.
		Color col = resolveSurfaceColor(fColor[0], fSurf[0]);
		renderColor(obst, rep.isVisible(), col, "RGB", "COLOR", "TRANSPARENCY");

		obst.setValue("PERMIT_HOLE", rep.getOptions(IObstruction.OPTION_PERMIT_HOLE), false);
		obst.setValue("THICKEN", rep.getOptions(IObstruction.OPTION_THICKEN), false);
		obst.setValue("ALLOW_VENT", rep.getOptions(IObstruction.OPTION_ALLOW_VENT), false);
		obst.setValue("BNDF_OBST", rep.getOptions(IObstruction.OPTION_BNDF_OBST), false);
		obst.setValue("OUTLINE", rep.getOptions(IObstruction.OPTION_OUTLINE), false);
		obst.setValue("REMOVABLE", rep.getOptions(IObstruction.OPTION_REMOVABLE), false);

		UnitDouble bulkDensity = rep.getBulkDensity();
		// A null bulk density leaves BULK_DENSITY out of the record.
		if (bulkDensity != null) {
			obst.setValue("BULK_DENSITY", bulkDensity, false);
		}

		fillMaterialRecords(geom, fSurf, obst);

		renderTextureOrigin(obst, "TEXTURE_ORIGIN", rep, rep.getTextureOrigin());

		renderCustomFDSProps(obst, rep);

		d_pinConns.markForInputRetrieval(rep.getInputPin(), obst, "CTRL_ID", "DEVC_ID");

		d_pinConns.renderConnections(rr, rep);

		// record this OBST index for every obstruction it was built from
		for (IObstruction o : objs) {
			// All source obstructions get the same index, and the counter then rises once. For
			// example, two merged obstructions written as the third record both get 2, and the
			// next record uses 3.
			d_obstIxes.computeIfAbsent(o, a -> new ArrayList<Integer>()).add(d_obstIx);
		}
		d_obstIx += 1;

		return true;
	}


	protected static void fillMaterialRecords(IGeom geom, Surface[] fSurf, FDSRenderRecord obst) {
		// One surface, or six identical ones, gives a single SURF_ID; any other case needs exactly
		// six face surfaces.
		if (fSurf.length == 1 || GeomUtil.isUniform(fSurf)) {
			obst.setValue("SURF_ID", fSurf[0].getName());
		} else {
			assert fSurf.length == 6;
			Surface[] surfArray = swizzleSurfs(geom, fSurf);
			// Once surfaces are in FDS order (-x,+x,-y,+y,-z,+z), they can turn out uniform, for
			// instance when padding filled empty slots with face 0's surface.
			if (GeomUtil.isUniform(surfArray)) {
				obst.setValue("SURF_ID", surfArray[0].getName());
			} else if (surfArray[0] == surfArray[1] && surfArray[0] == surfArray[2] && surfArray[0] == surfArray[3]) {
				String[] names = new String[]{surfArray[5].getName(), surfArray[0].getName(), surfArray[4].getName()};
				FDSArray sarr1 = new FDSArray(names[0], names[1], names[2]);
				obst.setValue("SURF_IDS", sarr1);
			} else {
				// Otherwise all six surfaces go out in FDS slot order.
				String[] names = new String[]{surfArray[0].getName(), surfArray[1].getName(), surfArray[2].getName(),
						surfArray[3].getName(), surfArray[4].getName(), surfArray[5].getName()};
				FDSArray sarr1 = new FDSArray(names[0], names[1], names[2], names[3], names[4], names[5]);
				obst.setValue("SURF_ID6", sarr1);
			}
		}
	}

	private static Surface[] swizzleSurfs(IGeom geom, Surface[] fSurf) {
		int[] faceNrmls = getFDSFaceNormals(geom);

		// With no normals available, the surfaces are used in their given order.
		if (faceNrmls == null) return fSurf;

		assert faceNrmls.length == fSurf.length;

		Surface[] retval = new Surface[fSurf.length];

		// Each face's surface goes into the slot of its normal direction, and faces coded 0 are
		// skipped. If two faces share a direction, the later one wins. Slots left empty then
		// receive face 0's surface.
		for (int i = 0; i < retval.length; ++i) {
			if (faceNrmls[i] != 0) {
				retval[getFDSIndex(faceNrmls[i])] = fSurf[i];
			}
		}
		for (int i = 0; i < retval.length; ++i) {
			if (retval[i] == null) {
				retval[i] = fSurf[0];
			}
		}

		return retval;
	}

	/**
	 * Maps a signed axis code to an FDS face slot: -x→0, +x→1, -y→2, +y→3, -z→4, +z→5. For
	 * example, -3 gives slot 4, the bottom.
	 */
	private static int getFDSIndex(int nrmlAsInt) {
		switch (nrmlAsInt) {
		case -1:
			return 0;
		case 1:
			return 1;
		case -2:
			return 2;
		case 2:
			return 3;
		case -3:
			return 4;
		case 3:
			return 5;
		default:
			return -1;
		}
	}


	private static int[] getFDSFaceNormals(IGeom geom) {
		// Axis-aligned boxes use their known face order; any other geometry is analyzed face by
		// face.
		if (geom instanceof AABoxGeom) return getFDSFaceNormals((AABoxGeom)geom);
		return getGeneralFDSFaceNormals(geom);
	}

	/**
	 * Returns array of fds vectors for each face of geom (0 for a face without a normal)
	 */
	private static int[] getGeneralFDSFaceNormals(IGeom geom) {
		/// Approach:
		/// determine approximate center point of the solid
		/// get faces of object
		/// get normal of each face and orient it away from the center
		/// cast normal to nearest cartesian direction

		Point3d pCen = geom.getBoundingBox(new AABox()).getCenter();

		List<IGeom> faces = thunderheadeng.geometry.objs.GeomUtil.explode(geom, new Class[]{IFace.class});
		assert faces.size() == 6;

		Vector3d[] fns = new Vector3d[faces.size()];
		for (int i = 0; i < faces.size(); ++i) {
			assert faces.get(i) instanceof IPolygon;
			IPolygon ply = (IPolygon)faces.get(i);

			// A zero-length normal leaves the face at null, which becomes code 0 below and is
			// skipped in swizzleSurfs.
			Vector3d fn = ply.getNormal(true);
			if (fn.lengthSquared() > 0) {
				Plane3d p3d = new Plane3d(fn, ply.getPoint(0, 0));
				// The plane passes through the face's first point along its normal. If the box
				// center lies on its positive side, the normal points inward, so it is flipped.
				if (p3d.dot(pCen) > 0) {
					fn = Util3D.negate(fn);
				}
				fns[i] = fn;
			} else {
				fns[i] = null;
			}
		}

		int[] fdsfns = new int[fns.length];

		//TODO: much checking not done (voids, coincident faces, etc)

		for (int i = 0; i < fns.length; ++i) {
			if (fns[i] != null) {
				fdsfns[i] = eltabex.io.fds.v6.common.GeomUtil.toFDSVec(fns[i]);
			} else {
				fdsfns[i] = 0;
			}
		}

		return fdsfns;
	}



	private static int[] getFDSFaceNormals(AABoxGeom box) {
		// For each face index the box gives a name code from 0 to 5, which becomes a signed axis.
		// For example, name 3 gives +2, which getFDSIndex later places in slot 3.
		int[] idx2nam = box.getIndexToNameFaceOrder();

		int[] nrmls = new int[idx2nam.length];
		for (int i = 0; i < idx2nam.length; ++i) {
			nrmls[i] = boxNameToFDSVec(idx2nam[i]);
		}

		return nrmls;
	}

	/**
	 * Any unknown name code yields 0, which swizzleSurfs treats as a face with no normal.
	 */
	private static int boxNameToFDSVec(int nam) {
		switch (nam) {
		case 0:
			return -1;
		case 1:
			return 1;
		case 2:
			return -2;
		case 3:
			return 2;
		case 4:
			return -3;
		case 5:
			return 3;
		default:
			return 0;
		}
	}




}
