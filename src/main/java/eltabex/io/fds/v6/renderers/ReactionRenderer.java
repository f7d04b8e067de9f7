/*
 * Writes one multi-line FDS REAC record per reaction, and also receives species, whose names it
 * only collects. The collection render stores the species first, then passes only the reactions to
 * the base class. Species names are therefore known before a name is generated for a reaction
 * without a fuel. Simple reactions write fuel, optional suppression and by-product values; complex
 * reactions write heat of combustion, fuel and stoichiometric lists. Species never count as
 * dependencies.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.variant.Variant;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.NameGenerator;
import thunderheadeng.util.theUtil;

public class ReactionRenderer extends AFDS6Renderer {
	/**
	 * Filled by the collection render and read only when naming a generic fuel; entries accumulate
	 * across render calls.
	 */
	private final List<ExSpec> d_renderedSpec = new ArrayList<ExSpec>();

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Reaction.class);
		tys.add(ExSpec.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer rr, Collection<? extends IPyroObject> pos) {
		// Species are added before any reaction is rendered, so renderFuel can avoid their names.
		d_renderedSpec.addAll(theUtil.filter(pos, ExSpec.class));
		return super.render(rr, theUtil.filter(pos, Reaction.class));
	}

	@Override
	public boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Reaction r = (Reaction) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("REAC");

		rec.setValue("ID", r.getName());
		rec.setValue("FYI", r.getFYI(), false);

		// A reaction type that is neither SIMPLE nor COMPLEX gets only ID, FYI and custom
		// properties.
		if (r.getReacType().equals(Reaction.ReacType.SIMPLE)) {
			renderSimple(rec, r);
		} else if (r.getReacType().equals(Reaction.ReacType.COMPLEX)) {
			renderComplex(rec, r);
		}

		renderCustomFDSProps(rec, r);

		// Saving and restoring the renderer properties limits multi-line output to this record.
		rr.props().pushProps();
		rr.props().setRenderMultiLine(true);
		rr.render(rec, po);
		rr.props().popProps();
		return true;
	}

	private void renderComplex(FDSRenderRecord rec, Reaction r) {
		// Only a constant heat of combustion is written; any other variant type omits the key.
		if (r.getHeatOfCombustion().getType() == Variant.Type.CONSTANT) {
			rec.setValue("HEAT_OF_COMBUSTION", r.getHeatOfCombustion().val, false);
		}

		rec.setValue("FUEL", r.getFuel().getName());

		Map<ExSpec, Double> ss = r.getComplexStoichiometry();

		ArrayList<String> specIds = new ArrayList<String>();
		ArrayList<Double> specStoicNu = new ArrayList<Double>();

		// The entries are sorted ascending by coefficient, and the two lists stay paired. For
		// example, {O2:-2, F:-1, CO2:1} gives SPEC_ID_NU O2,F,CO2 and NU -2,-1,1.
		ss.entrySet().stream().sorted((e1, e2) -> e1.getValue().compareTo(e2.getValue())).forEachOrdered(e -> {
			specIds.add(e.getKey().getName());
			specStoicNu.add(e.getValue());
		});

		rec.setValue("SPEC_ID_NU", specIds);
		rec.setValue("NU", specStoicNu);

	}

	private void renderSimple(FDSRenderRecord rec, Reaction r) {
		renderFuel(rec, r);
		if (r.allowSuppression()) {
			renderSuppression(rec, r);
		}
		renderByProducts(rec, r);
	}

	private void renderFuel(FDSRenderRecord rec, Reaction r) {
		if (r.getFuel() != null) {
			rec.setValue("FUEL", r.getFuel().getName());
		} else {
			// rendering generic fuel, do some work with names
			String preName = r.getName() + "_" + Intl.intl("FUEL");
			// The generator is seeded with every collected species name and the predefined species
			// names, so the fuel name built from the reaction name plus the localized FUEL text
			// avoids clashing with them.
			NameGenerator nameGen = new NameGenerator("");

			for (ExSpec s : d_renderedSpec) {
				nameGen.registerName(s.getName());
			}

			// don't forget to avoid predefs
			nameGen.registerNames(ExSpecList.PREDEFINED.keySet());

			String fuelName = nameGen.generateValidName(preName);
			nameGen.registerName(fuelName);
			rec.setValue("FUEL", fuelName);
		}

		// Casting truncates, and comparing the result back to the doubles detects whole counts.
		// For example, C=3, H=8 gives FORMULA C3H8, while H=7.5 writes C, H, O and N separately.
		int nC = (int) r.getC();
		int nH = (int) r.getH();
		int nO = (int) r.getO();
		int nN = (int) r.getN();

		if (nC == r.getC() && nH == r.getH() && nO == r.getO() && nN == r.getN()) {
			// all integers
			renderFormulaString(rec, nC, nH, nO, nN);
		} else {
			// render reals
			renderFormulaReals(rec, r);
		}


	}

	/**
	 * Elements go in C, H, O, N order and zero counts are dropped, so nC=1, nH=4 gives "C1H4". If
	 * all counts are zero, no FORMULA is written.
	 */
	private void renderFormulaString(FDSRenderRecord rec, int nC, int nH, int nO, int nN) {
		String s = "";
		if (nC > 0) {
			String add = String.format("C%d", nC);
			s = (s.length() > 0) ? s.concat(add) : add;
		}
		if (nH > 0) {
			String add = String.format("H%d", nH);
			s = (s.length() > 0) ? s.concat(add) : add;
		}
		if (nO > 0) {
			String add = String.format("O%d", nO);
			s = (s.length() > 0) ? s.concat(add) : add;
		}
		if (nN > 0) {
			String add = String.format("N%d", nN);
			s = (s.length() > 0) ? s.concat(add) : add;
		}
		if (!s.isEmpty()) {
			rec.setValue("FORMULA", s);
		}
	}

	private void renderFormulaReals(FDSRenderRecord rec, Reaction r) {
		rec.setValue("C", r.getC(), false);
		rec.setValue("H", r.getH(), false);
		rec.setValue("O", r.getO(), false);
		rec.setValue("N", r.getN(), false);
	}

	private void renderSuppression(FDSRenderRecord rec, Reaction r) {
		rec.setValue("CRITICAL_FLAME_TEMPERATURE", r.getCritFlameTemp(), false);
		if (r.getAutoIgnitionTemp().getType() == Variant.Type.CONSTANT) {
			rec.setValue("AUTO_IGNITION_TEMPERATURE", r.getAutoIgnitionTemp().val, false);
		}
	}

	private void renderByProducts(FDSRenderRecord rec, Reaction r) {
		rec.setValue("SOOT_H_FRACTION", r.getSootHFraction(), false);
		rec.setValue("CO_YIELD", r.getCOYield(), false);
		rec.setValue("SOOT_YIELD", r.getSootYield(), false);

		// An EPUMO2 energy type takes precedence; otherwise heat of combustion is written only
		// when it is constant.
		if (r.getEnergyType() == Reaction.EnergyRelease.EPUMO2) {
			rec.setValue("EPUMO2", r.getEpumo2(), false);
		} else if (r.getHeatOfCombustion().getType() == Variant.Type.CONSTANT) {
			rec.setValue("HEAT_OF_COMBUSTION", r.getHeatOfCombustion().val, false);
		}

		// The radiative fraction is written for every variant type except DEFAULT, with its value
		// cast to UnitDouble.
		if (r.getRadiativeFraction().getType() != Variant.Type.DEFAULT) {
			rec.setValue("RADIATIVE_FRACTION", (UnitDouble) r.getRadiativeFraction().val);
		}

		rec.setValue("IDEAL", r.isIdeal(), false);
	}

	@Override
	public boolean markDependency(DepSnapshot ds, IPyroObject po, boolean filterEquivsAtRenderTime) {
		// Species are excluded from dependency marking; every other object is marked.
		if (po instanceof ExSpec) return false;
		return true;
	}




}
