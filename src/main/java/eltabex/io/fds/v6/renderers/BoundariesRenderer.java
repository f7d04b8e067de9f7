package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.BoundaryOutput;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/** Writes the boundary output as a BNDF record for each of its quantities. */
public class BoundariesRenderer extends AFDS6Renderer {
	private final QuantityMap d_qmap;

	/** nameMap is unused: entries name species and particles by ID. */
	public BoundariesRenderer(QuantityMap qmap, FDSNameMap nameMap) {
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(BoundaryOutput.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		BoundaryOutput bo = (BoundaryOutput) po;
		for (BoundaryOutput.Entry e : bo.getEntries()) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord("BNDF");
			d_qmap.render(rec, "QUANTITY", e.getQuantityName());
			rec.setValue("SPEC_ID", e.getSpecId());
			rec.setValue("PART_ID", e.getPartId());
			renderCustomFDSProps(rec, e);
			// Each entry becomes its own BNDF record, and every record is written under the one
			// boundary output.
			rr.render(rec, po);
		}
		// An output with no entries writes no record and reports that nothing was written.
		return !bo.getEntries().isEmpty();
	}
}
