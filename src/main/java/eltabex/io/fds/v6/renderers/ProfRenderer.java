/*
 * Turns each Profile into one PROF record and writes it at once: its name as ID, its quantity
 * through the quantity map, its location as XYZ, its IOR, then its custom FDS props. The
 * MaterialRenderer passed in is not kept.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Profile;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/** Writes the profiles as PROF records. */
public class ProfRenderer extends AFDS6Renderer {
	private final QuantityMap d_qmap;

	/** matRenderer is unused: a MATL_ID stays among the custom props. */
	public ProfRenderer(QuantityMap qmap, MaterialRenderer matRenderer) {
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Profile.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Profile prof = (Profile) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("PROF");
		rec.setValue("ID", prof.getName());
		d_qmap.render(rec, "QUANTITY", prof.getQuantityName());
		renderXYZ(rec, "XYZ", prof.getLocation());
		rec.setValue("IOR", prof.getIOR());
		renderCustomFDSProps(rec, prof);
		rr.render(rec, po);
		// True reports that a record was written, unlike the renderers here that fill only
		// singleton records and return false.
		return true;
	}
}
