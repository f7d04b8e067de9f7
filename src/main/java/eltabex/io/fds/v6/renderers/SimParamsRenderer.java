package eltabex.io.fds.v6.renderers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.QuantityMap;

/**
 * Fills the singleton records (HEAD, TIME, MISC, DUMP, RADI, PRES) from the simulation
 * parameters: their typed fields, then the fields kept as custom FDS props of each record type.
 * A field the export has set already (HEAD CHID, DUMP RENDER_FILE) is not overwritten.
 */
public class SimParamsRenderer extends AFDS6Renderer {
	private final FDSNameMap d_nameMap;

	/** qmap is unused: the parameters name no quantity. */
	public SimParamsRenderer(QuantityMap qmap, FDSNameMap nameMap) {
		d_nameMap = nameMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(SimParams.class);
	}

	@Override
	public void fillSingletonRecords(SingletonRecords srecs, Collection<IPyroObject> objs) {
		for (IPyroObject po : objs) {
			SimParams sp = (SimParams) po;

			// TMPA comes from the environment, not from the MISC custom props.
			srecs.miscRec.setValue("TMPA", sp.getEnvironment().getAmbTemp(), false);
			// no default surface, or INERT, is FDS's own default
			Surface surf = sp.getMisc().getSurfDefault();
			// With no default surface, or INERT, no SURF_DEFAULT is written.
			if (surf != null && surf.getPredefined() != PredefSurf.INERT) {
				// A predefined surface is named by its FDS name; any other by the ID the name map
				// gives it under SURF.
				String id = surf.isPredefined() ? surf.getPredefined().getFDSName() : d_nameMap.mapToName("SURF", surf);
				srecs.miscRec.setValue("SURF_DEFAULT", id);
			}

			// The kept props come after the typed fields, and renderKeptProps skips any field
			// already set, so a typed field wins over a kept prop of the same name.
			for (FDSRenderRecord rec : srecs.allRecs) {
				renderKeptProps(rec, sp);
			}
		}
	}

	/** Writes the custom FDS props of the record's type that the record doesn't hold yet. */
	private static void renderKeptProps(FDSRenderRecord rec, SimParams sp) {
		for (Map.Entry<String, String> e : sp.getCustomFDSProps(rec.getType()).getProps().entrySet()) {
			// This check also keeps what the export set before, such as HEAD CHID and DUMP
			// RENDER_FILE.
			if (rec.getValue(e.getKey()) == null) {
				rec.setValue(e.getKey(), new FDSRenderRecord.Text(e.getValue()));
			}
		}
	}

	/** The parameters are written only as singleton records. */
	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		// False: no record of its own, only the singleton fields filled above.
		return false;
	}
}
