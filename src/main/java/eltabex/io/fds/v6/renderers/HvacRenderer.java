package eltabex.io.fds.v6.renderers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.AHvacObject;
import eltabex.domain.hvac.HvacComponent;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Renders the HVAC records: ducts, nodes, fans and air coils with the device or control that
 * drives them, filters and leaks.
 */
public class HvacRenderer extends AFDS6Renderer {
	/** The fields that name vents. */
	private static final String[] VENT_FIELDS = { "VENT_ID", "VENT2_ID" };

	private final FDSNameMap d_nameMap;
	private final PinConnectionRenderer d_pinConns;
	/** The FDS ID of each vent written, filled by the vent renderer, which writes first. */
	private final Map<Vent, String> d_hvacVents;

	public HvacRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns, Map<Vent, String> hvacVents) {
		d_nameMap = nameMap;
		d_pinConns = pinConns;
		d_hvacVents = hvacVents;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(AHvacObject.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		AHvacObject hvac = (AHvacObject) obj;

		FDSRenderRecord rec = FDS6Const.newRenderRecord("HVAC");
		rec.setValue("ID", d_nameMap.mapToName("HVAC", hvac));
		rec.setValue("TYPE_ID", hvac.getFDSTypeId());

		renderCustomFDSProps(rec, hvac);
		// Must follow renderCustomFDSProps, because the vent fields it rewrites are set there.
		// Before that they are empty.
		renderVentIds(rec);

		// Components wait for their driver's ID and are written by renderConnections. Other HVAC
		// objects are written directly.
		if (hvac instanceof HvacComponent) {
			d_pinConns.markForInputRetrieval(((HvacComponent) hvac).getInputPin(), rec, "CTRL_ID", "DEVC_ID");
			d_pinConns.renderConnections(rr, hvac);
		} else {
			rr.render(rec, hvac);
		}
		return true;
	}

	/** Names the vents of the record by the IDs they were written under. */
	private void renderVentIds(FDSRenderRecord rec) {
		Map<String, String> ids = new HashMap<>();
		for (Map.Entry<Vent, String> e : d_hvacVents.entrySet()) {
			// When two vents share a name, the first met in the map's order gives the ID.
			ids.putIfAbsent(e.getKey().getName(), e.getValue());
		}
		for (String field : VENT_FIELDS) {
			Object v = rec.getValue(field);
			if (v instanceof FDSRenderRecord.Text) {
				String text = ((FDSRenderRecord.Text) v).text.trim();
				// One pair of enclosing single quotes is stripped: "'V1'" looks up V1. A lone "'"
				// is kept as it is.
				String name = text.length() > 1 && text.startsWith("'") && text.endsWith("'") ? text.substring(1, text.length() - 1) : text;
				String id = ids.get(name);
				// The field is left as it is when the vent is unknown or its ID equals its name.
				if (id != null && !id.equals(name)) {
					rec.setValue(field, id);
				}
			}
		}
	}
}
