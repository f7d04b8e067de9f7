package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Plot3d;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.QuantityMap;

/** Writes the Plot3D quantities (PLOT3D_QUANTITY, PLOT3D_SPEC_ID) to the DUMP record. */
public class Plot3dRenderer extends AFDS6Renderer {
	private final QuantityMap d_qmap;

	public Plot3dRenderer(QuantityMap qmap) {
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Plot3d.class);
	}

	@Override
	public void fillSingletonRecords(SingletonRecords srecs, Collection<IPyroObject> objs) {
		// All Plot3d objects write into the same DUMP record. A later one sets the same fields
		// again.
		for (IPyroObject po : objs) {
			Plot3d p = (Plot3d) po;
			List<String> names = new ArrayList<>();
			for (String q : p.getQuantities()) {
				// A null quantity stays null, so its slot is written by index.
				names.add(q == null ? null : d_qmap.get(q).name);
			}
			renderSlots(srecs.dumpRec, "PLOT3D_QUANTITY", names);
			renderSlots(srecs.dumpRec, "PLOT3D_SPEC_ID", p.getSpecIds());
		}
	}

	/**
	 * Writes the slots in one array when all up to the last are set (left out at FDS's default),
	 * else each set slot by index, as FIELD(2)='...'.
	 */
	private static void renderSlots(FDSRenderRecord rec, String field, List<String> vals) {
		if (vals.isEmpty()) return;
		// [A, null, C] writes PLOT3D_QUANTITY(1)='A' and PLOT3D_QUANTITY(3)='C'. [A, B] writes one
		// array.
		if (!vals.contains(null)) {
			rec.setValue(field, new FDSArray(vals.toArray()), false);
			return;
		}
		for (int i = 0; i < vals.size(); i++) {
			if (vals.get(i) != null) rec.setValue(field + "(" + (i + 1) + ")", vals.get(i));
		}
	}

	/** The Plot3D quantities are written only to the DUMP record. */
	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		return false;
	}
}
