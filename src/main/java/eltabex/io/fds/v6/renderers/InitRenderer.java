/*
 * Converts an initial-condition region into one FDS INIT record holding its name, description as
 * the comment, density, temperature, optional species fractions, its box extent as XB and any
 * custom properties, then hands that record to the record renderer.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.InitRegion;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitDouble;

/**
 * Renderer for initial conditions in FDS
 */
public class InitRenderer extends AFDS6Renderer {
	private final ExSpecRenderer d_specRenderer;
	private final PinConnectionRenderer d_pinConns;


	public InitRenderer(ExSpecRenderer specRenderer, PinConnectionRenderer pc) {
		d_specRenderer = specRenderer;
		d_pinConns = pc;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(InitRegion.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		InitRegion ir = (InitRegion) po;

		FDSRenderRecord irr = FDS6Const.newRenderRecord("INIT");
		irr.setValue("ID", ir.getName());
		irr.setComment(ir.getDesc());
		irr.setValue("DENSITY", ir.getDensity());
		irr.setValue("TEMPERATURE", ir.getTemperature());

		renderSpecFracs(irr, ir);

		AABoxGeom abg = ir.getBoxGeom();
		renderXB(irr, "XB", abg.min, abg.max);

		renderCustomFDSProps(irr, ir);

		rr.render(irr, po);
		return true;
	}

	private void renderSpecFracs(FDSRenderRecord irr, InitRegion ir) {
		Map<ExSpec, UnitDouble> esir = ir.getExtraSpecies();

		// An empty species map writes neither SPEC_ID nor a fraction key, so the record carries
		// only density and temperature.
		if (esir.isEmpty()) return;

		List<String> specIds = new ArrayList<String>();
		List<UnitDouble> vals = new ArrayList<UnitDouble>();

		// Filling both lists in one pass over the entries keeps them paired by position, e.g.
		// {A→0.2, B→0.1} gives SPEC_ID A,B and fractions 0.2,0.1, in the map's iteration order.
		for (Map.Entry<ExSpec, UnitDouble> me : esir.entrySet()) {
			specIds.add(me.getKey().getName());
			vals.add(me.getValue());
		}

		String mfVF = "";
		// The region's fraction type only picks the FDS key that the value list is written under.
		if (ir.getExtraSpeciesType().equals(InitRegion.SpecFractionType.MASS_FRACTION)) {
			mfVF = "MASS_FRACTION";
		} else if (ir.getExtraSpeciesType().equals(InitRegion.SpecFractionType.VOLUME_FRACTION)) {
			mfVF = "VOLUME_FRACTION";
		}
		assert !mfVF.isEmpty();

		irr.setValue("SPEC_ID", specIds);
		irr.setValue(mfVF, vals);

	}



}
