package eltabex.io.fds.v6.renderers;

import java.util.Map;

import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;


/** Writes ramps as RAMP rows. */
public final class RampRenderer {

	private RampRenderer() {}

	/** A new ramp ID for a ramp of the owner, such as MY_GAS_RAMP_D, unique among the ramps written. */
	public static String createID(FDSNameMap nameMap, String ownerName, String field) {
		// The base name is owner and field joined by an underscore; generateName may change it to
		// keep it unique among the RAMP names.
		return nameMap.generateName("RAMP", ownerName + "_" + field);
	}

	/**
	 * The ramp's ID, its name made unique among the ramps written: taken from ids, or made, put in
	 * ids and the ramp added to newRamps under it.
	 */
	public static String rampID(FDSNameMap nameMap, Map<Ramp, String> ids, Ramp ramp, Map<String, Ramp> newRamps) {
		// ids is keyed by the ramp object, so a ramp used several times gets one ID and goes into
		// newRamps only the first time; the caller writes only newRamps.
		String id = ids.get(ramp);
		if (id == null) {
			id = nameMap.generateName("RAMP", ramp.getName());
			ids.put(ramp, id);
			newRamps.put(id, ramp);
		}
		return id;
	}

	/** Writes each ramp under its ID, one RAMP row a point, the first with the custom props; pinConns is unused. */
	public static void render(IFDSRecordRenderer renderer, Map<String, Ramp> ramps, PinConnectionRenderer pinConns) {
		for (Map.Entry<String, Ramp> e : ramps.entrySet()) {
			Ramp ramp = e.getValue();
			// A null ramp under an ID writes nothing.
			if (ramp == null) continue;
			boolean first = true;
			// A ramp with no points writes no row, and so none of its custom props.
			for (double[] p : ramp.getPoints()) {
				FDSRenderRecord rec = FDS6Const.newRenderRecord("RAMP");
				rec.setValue("ID", e.getKey());
				// The first column is named by the ramp's input; the second is always F.
				rec.setValue(ramp.getInput().getFDSField(), p[0]);
				rec.setValue("F", p[1]);
				// The custom props go on the first row only, so each appears once for the ramp ID.
				if (first) {
					for (Map.Entry<String, String> c : ramp.getCustomFDSProps().getProps().entrySet()) {
						rec.setValue(c.getKey(), new FDSRenderRecord.Text(c.getValue()));
					}
				}
				first = false;
				renderer.render(rec, ramp);
			}
		}
	}
}
