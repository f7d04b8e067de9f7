/*
 * Writes each MeasureStat as one DEVC record, then writes that record at once. The ID comes from
 * the name map, followed by the FDS quantity, the species, the STATISTICS to take and, when the
 * stat has bounds, an XB region. Custom FDS props come last.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.MeasureStat;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/** Renders statistics devices: DEVC records with a STATISTICS of their QUANTITY over a region. */
public class StatisticsRenderer extends AFDS6Renderer {
	private final QuantityMap d_qmap;
	private final FDSNameMap d_nameMap;

	public StatisticsRenderer(QuantityMap qmap, FDSNameMap nameMap) {
		d_qmap = qmap;
		d_nameMap = nameMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(MeasureStat.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		MeasureStat stat = (MeasureStat) obj;

		FDSRenderRecord rec = FDS6Const.newRenderRecord("DEVC");
		rec.setValue("ID", d_nameMap.mapToName("DEVC", stat));
		d_qmap.render(rec, "QUANTITY", stat.getFDSQuantity());
		rec.setValue("SPEC_ID", stat.getSpecId());
		rec.setValue("STATISTICS", stat.getStatistics());
		// xb is read in XB order (x1,x2,y1,y2,z1,z2): indexes 0,2,4 make the first corner and
		// 1,3,5 the second, so {0,1,0,2,0,3} gives (0,0,0) and (1,2,3).
		double[] xb = stat.getXB();
		if (xb != null) {
			renderXB(rec, "XB", new Point3d(xb[0], xb[2], xb[4]), new Point3d(xb[1], xb[3], xb[5]));
		}

		renderCustomFDSProps(rec, stat);

		rr.render(rec, stat);
		return true;
	}
}
