package eltabex.io.fds.v6.renderers;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;

/** Writes holes as HOLE records: a box, or the blocks of cells the rasterization makes of it. */
public class HoleRenderer extends AFDSObjRenderer<Hole> {

	private final PinConnectionRenderer d_pinConns;

	public HoleRenderer(FDSRasterization rast, PinConnectionRenderer pinConns) {
		super(rast);
		d_pinConns = pinConns;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Hole.class);
	}

	@Override
	protected boolean renderBlock(IFDSRecordRenderer rr, Hole hole) {
		// Without rasterization, the box is the hole's own bounds.
		return renderBlock(rr, hole.getBounds(), hole);
	}

	/** Holes have no faces of their own, so the face props are not written. */
	@Override
	protected boolean renderBlock(IFDSRecordRenderer rr, AABoxGeom geom, Collection<Hole> holes, FaceProps[] fProps) {
		// The holes must not be empty. Only the first hole's name, description and input are
		// written for the shared block.
		return renderBlock(rr, geom.getBoundingBox(new AABox()), holes.iterator().next());
	}

	/** Writes one HOLE record of the hole over the box; the record is written once its DEVC_ID or CTRL_ID is known. */
	private boolean renderBlock(IFDSRecordRenderer rr, AABox box, Hole hole) {
		FDSRenderRecord rec = FDS6Const.newRenderRecord("HOLE");
		rec.setValue("ID", hole.getName());
		rec.setComment(hole.getDesc());
		renderAABox(rec, "XB", box);
		renderEvac(rec, "EVACUATION", "MESH_ID", hole.getEvac());
		renderCustomFDSProps(rec, hole);
		// A driving device goes into DEVC_ID and a control into CTRL_ID.
		d_pinConns.markForInputRetrieval(hole.getInputPin(), rec, "CTRL_ID", "DEVC_ID");
		// The HOLE record is written by this call, not directly.
		d_pinConns.renderConnections(rr, hole);
		return true;
	}
}
