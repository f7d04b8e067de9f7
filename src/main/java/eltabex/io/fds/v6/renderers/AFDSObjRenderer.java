package eltabex.io.fds.v6.renderers;

import java.util.Collection;
import java.util.Collections;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Evac;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.util.Pair;

/**
 * Base of the renderers of placed objects that FDS takes as boxes (OBST, HOLE): an object whose
 * geometry is one axis-aligned box is written as that box; any other, or every one when the
 * rasterization options ask, as the blocks of mesh cells the rasterization fills.
 */
public abstract class AFDSObjRenderer<T extends IPyroObject> extends AFDS6Renderer {

	private final FDSRasterization d_rast;

	protected AFDSObjRenderer(FDSRasterization rast) {
		d_rast = rast;
	}

	/** Writes the object as its own box. */
	protected abstract boolean renderBlock(IFDSRecordRenderer rr, T obj);

	/** Writes one block of cells of the objects; fProps has one entry for all faces or six in FDS face order. */
	protected abstract boolean renderBlock(IFDSRecordRenderer rr, AABoxGeom geom, Collection<T> objs, FaceProps[] fProps);

	@Override
	@SuppressWarnings("unchecked")
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		T t = (T) obj;
		// Objects not to be rasterized are written as one box of their own.
		if (!d_rast.shouldRasterize(obj)) return renderBlock(rr, t);
		// Each block is written for this single object.
		Collection<T> objs = Collections.singleton(t);
		boolean any = false;
		for (Pair<AABoxGeom, FaceProps[]> block : d_rast.rasterize(obj).geoms) {
			// The non-short-circuit |= writes every block even after one has succeeded.
			any |= renderBlock(rr, block.v1, objs, block.v2);
		}
		return any;
	}

	/** Writes the fields of an object of an FDS+Evac model, such as EVACUATION and MESH_ID; nothing for none. */
	protected static void renderEvac(FDSRenderRecord rec, String evacField, String meshField, Evac evac) {
		if (evac == null) return;
		rec.setValue(evacField, evac.evacuation);
		rec.setValue(meshField, evac.meshId);
	}

	/** The object's lowest corner as texture origin when textures move with it; else nothing, FDS's default. */
	protected static void renderTextureOrigin(FDSRenderRecord rec, String field, ISurfObj obj, TexOrigin origin) {
		// Written only for TexOrigin.OBJECT; otherwise the field is omitted.
		if (origin == TexOrigin.OBJECT) renderXYZ(rec, field, obj.getBounds().min);
	}
}
