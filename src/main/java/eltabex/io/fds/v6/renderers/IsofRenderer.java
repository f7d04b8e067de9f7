package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/**
 * Writes the isosurfaces as ISOF records. ISOF has no ID: a name other than the one the import
 * gives by the quantity is written as the record's comment, which the import names it by.
 */
public class IsofRenderer extends AFDS6Renderer {
	private final QuantityMap d_qmap;

	public IsofRenderer(QuantityMap qmap) {
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Isosurface.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Isosurface iso = (Isosurface) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("ISOF");
		// A comment is written only when the name differs from the one derived from the quantity.
		if (!SliceRenderer.isQuantityName(iso.getName(), iso.getQuantityName())) {
			rec.setComment(iso.getName());
		}
		d_qmap.render(rec, "QUANTITY", iso.getQuantityName());
		rec.setValue("SPEC_ID", iso.getSpecId());
		// VALUE is left out when there are no values.
		if (!iso.getValues().isEmpty()) {
			rec.setValue("VALUE", iso.getValues());
		}
		renderCustomFDSProps(rec, iso);
		rr.render(rec, po);
		return true;
	}
}
