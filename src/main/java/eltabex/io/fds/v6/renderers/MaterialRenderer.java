package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.BCMaterial;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.variant.Variant;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Renders materials (MATL records): thermal properties, the kinetics of each reaction and the
 * products of the first one, then the ramp of the specific heat when it is first used.
 */
public class MaterialRenderer extends AFDS6Renderer {
	private final FDSNameMap d_nameMap;
	private final PinConnectionRenderer d_pinConns;

	/** The IDs of the ramps written so far; a ramp several materials use is written once. */
	private final Map<Ramp, String> d_rampIds = new IdentityHashMap<>();

	public MaterialRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
		d_nameMap = nameMap;
		d_pinConns = pinConns;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(BCMaterial.class);
	}

	/** A material something written uses is written too. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		return obj instanceof BCMaterial;
	}

	@Override
	protected boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		BCMaterial matl = (BCMaterial) obj;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("MATL");
		rec.setValue("ID", matl.getName());
		rec.setValue("DENSITY", matl.getDensity(), false);
		rec.setValue("CONDUCTIVITY", matl.getConductivity(), false);

		// The ramp of the specific heat is written after the record, the first time it is used.
		Map<String, Ramp> newRamps = new LinkedHashMap<>();
		Variant cp = matl.getSpecificHeat();
		// A variant that is neither constant nor a ramp writes neither SPECIFIC_HEAT nor RAMP_C.
		if (cp.isConstant()) {
			rec.setValue("SPECIFIC_HEAT", cp.val, false);
		} else if (cp.isRamp()) {
			rec.setValue("RAMP_C", rampID((Ramp) cp.val, newRamps));
		}
		rec.setValue("EMISSIVITY", matl.getEmissivity(), false);
		rec.setValue("N_REACTIONS", matl.getNumReactions(), false);
		setList(rec, "A", matl.getPreExpFactors());
		setList(rec, "E", matl.getActivationEnergies());
		setList(rec, "HEAT_OF_REACTION", matl.getHeatsOfReaction());
		setList(rec, "REFERENCE_TEMPERATURE", matl.getReferenceTemps());

		ReacByproducts products = matl.getByproducts();
		// Without byproducts, no product fields are written.
		if (products != null) {
			setProducts(rec, "SPEC_ID", "NU_SPEC", products.getSpecies());
			setProducts(rec, "PART_ID", "NU_PART", products.getParticles());
			setProducts(rec, "MATL_ID", "NU_MATL", products.getResidues());
		}

		renderCustomFDSProps(rec, matl);
		renderer.render(rec, matl);
		// Only ramps new to this renderer are written, after the MATL record that names them.
		RampRenderer.render(renderer, newRamps, d_pinConns);
		return true;
	}

	/** Sets a list field; an empty list is left out. */
	private static void setList(FDSRenderRecord rec, String field, List<?> vals) {
		if (!vals.isEmpty()) {
			// Copied, so the record holds its own list.
			rec.setValue(field, new ArrayList<>(vals));
		}
	}

	/** Sets the IDs of the products and their yields; none are left out. */
	private static void setProducts(FDSRenderRecord rec, String idField, String nuField, Map<? extends INamed, Double> products) {
		// Empty products write neither field. Otherwise the ID and yield lists run in parallel, in
		// the map's order.
		if (products.isEmpty()) return;
		List<String> ids = new ArrayList<>();
		List<Double> nus = new ArrayList<>();
		for (Map.Entry<? extends INamed, Double> e : products.entrySet()) {
			ids.add(e.getKey().getName());
			nus.add(e.getValue());
		}
		rec.setValue(idField, ids);
		rec.setValue(nuField, nus);
	}

	/** The ramp's ID, its name made unique among the ramps written; a new ramp is added to newRamps. */
	private String rampID(Ramp ramp, Map<String, Ramp> newRamps) {
		return RampRenderer.rampID(d_nameMap, d_rampIds, ramp, newRamps);
	}
}
