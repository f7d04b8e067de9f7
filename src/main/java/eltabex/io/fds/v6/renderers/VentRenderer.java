package eltabex.io.fds.v6.renderers;

import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Vent;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.util.LinkedIdentityHashMap;

/** Writes vents as VENT records, each on its plane (XB), under an ID unique among the vents. */
public class VentRenderer extends AFDS6Renderer {

	private final PinConnectionRenderer d_pinConns;

	private final FDSNameMap d_nameMap;

	/** The ID of each vent written, for the HVAC records that reach vents by VENT_ID. */
	private final Map<Vent, String> d_hvacVents;

	/** The index of the VENT record of each vent, in the order written. */
	private final Map<Vent, Integer> d_ventIxes = new LinkedIdentityHashMap<>();

	/** exspecRenderer is unused; hvacVents gets the ID of each vent written. */
	public VentRenderer(PinConnectionRenderer pinConns, FDSNameMap nameMap, ExSpecRenderer exspecRenderer,
			Map<Vent, String> hvacVents) {
		d_pinConns = pinConns;
		d_nameMap = nameMap;
		d_hvacVents = hvacVents;
	}

	/** The index of the VENT record of each vent, in the order written. */
	public Map<Vent, Integer> getVentIxes() {
		return d_ventIxes;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Vent.class);
	}

	/** Writes the VENT record once its DEVC_ID or CTRL_ID is known. */
	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		Vent vent = (Vent) obj;
		// The ID the name map gives the vent among the VENT names; the same ID goes to hvacVents.
		String id = d_nameMap.mapToName("VENT", vent);
		FDSRenderRecord rec = FDS6Const.newRenderRecord("VENT");
		rec.setValue("ID", id);
		rec.setComment(vent.getDesc());
		renderAABox(rec, "XB", vent.getBounds());
		rec.setValue("SURF_ID", vent.getSurface().getName());
		// The first of the vent's colors, resolved against its surface.
		renderColor(rec, vent.isVisible(), resolveSurfaceColor(vent.getColors()[0], vent.getSurface()),
			"RGB", "COLOR", "TRANSPARENCY");
		AFDSObjRenderer.renderEvac(rec, "EVACUATION", "MESH_ID", vent.getEvac());
		AFDSObjRenderer.renderTextureOrigin(rec, "TEXTURE_ORIGIN", vent, vent.getTextureOrigin());
		renderCustomFDSProps(rec, vent);

		// Only vents that reach this point get an ID here; HVAC records look vents up in this map.
		d_hvacVents.put(vent, id);
		// The index is the count of vents before it: the first vent gets 0, the next 1.
		d_ventIxes.put(vent, d_ventIxes.size());
		// The record is handed over instead of written here; it is written once the input pin's
		// CTRL_ID or DEVC_ID is known.
		d_pinConns.markForInputRetrieval(vent.getInputPin(), rec, "CTRL_ID", "DEVC_ID");
		d_pinConns.renderConnections(rr, vent);
		return true;
	}
}
