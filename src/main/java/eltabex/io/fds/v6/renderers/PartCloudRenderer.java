package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.PartCloud;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;

/**
 * Renders particle clouds as INIT records with a PART_ID: the place (XYZ or XB), the number of
 * particles, and the mass put in once or at every interval; a cloud put in periodically takes the
 * device or control that switches it.
 */
public class PartCloudRenderer extends AFDS6Renderer {
	private final PinConnectionRenderer d_pinConns;

	/** nameMap is unused: clouds keep their own names. */
	public PartCloudRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
		d_pinConns = pinConns;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(PartCloud.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		PartCloud cloud = (PartCloud) obj;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("INIT");
		rec.setValue("ID", cloud.getName());
		rec.setComment(cloud.getDesc());
		rec.setValue("PART_ID", cloud.getParticle().getName());

		// Any geometry that is not a Point must be an AABoxGeom, or the cast fails.
		IGeom geom = cloud.getGeom().flatten().getLocalGeom();
		if (geom instanceof Point) {
			renderXYZ(rec, "XYZ", ((Point) geom).loc);
		} else {
			AABoxGeom box = (AABoxGeom) geom;
			renderXB(rec, "XB", box.min, box.max);
		}

		PartCloud.IDropletCount count = cloud.getInitDrops();
		if (count instanceof PartCloud.PerCellCount) {
			PartCloud.PerCellCount perCell = (PartCloud.PerCellCount) count;
			rec.setValue("N_PARTICLES_PER_CELL", perCell.getCountPerCell());
			rec.setValue("CELL_CENTERED", perCell.isCellCentered(), false);
		} else {
			// Any count that is not per cell must be a ConstDropletCount.
			rec.setValue("N_PARTICLES", ((PartCloud.ConstDropletCount) count).getCount());
		}

		PartCloud.IInsertion insertion = cloud.getInsertion();
		// Only periodic insertion takes a switching device or control.
		if (insertion instanceof PartCloud.InsertPeriodically) {
			PartCloud.InsertPeriodically periodic = (PartCloud.InsertPeriodically) insertion;
			rec.setValue("DT_INSERT", periodic.getInterval());
			rec.setValue("MASS_PER_TIME", periodic.getMassPerTime(), false);
			d_pinConns.markForInputRetrieval(cloud.getInputPin(), rec, "CTRL_ID", "DEVC_ID");
		} else if (!(geom instanceof Point)) {
			// A point has no volume to fill, so its mass per volume means nothing to FDS.
			rec.setValue("MASS_PER_VOLUME", ((PartCloud.InsertOnce) insertion).getMassPerVolume(), false);
		}

		renderCustomFDSProps(rec, cloud);
		renderer.render(rec, cloud);
		return true;
	}
}
