package eltabex.domain.boundcond.mat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.AFDSRecordObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.Variant;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * A solid material of surface layers (MATL): its thermal properties and its reactions. Kinetic
 * values are kept per reaction; the products are those of the first reaction.
 */
public class BCMaterial extends AFDSRecordObject implements IDirectDependent {

	static final long serialVersionUID = 1L;

	/** DENSITY, or null for the FDS default. */
	private UnitDouble d_density;

	/** CONDUCTIVITY, or null for the FDS default. */
	private UnitDouble d_conductivity;

	/** SPECIFIC_HEAT, a constant or a ramp over temperature (RAMP_C). */
	private Variant d_specHeat = Variant.DEFAULT;

	/** EMISSIVITY, or null for the FDS default. */
	private Double d_emissivity;

	/** N_REACTIONS. */
	private int d_nReactions;

	/** A per reaction, 1/s. */
	private List<UnitDouble> d_preExp = new ArrayList<>();

	/** E per reaction, J/mol. */
	private List<Double> d_activation = new ArrayList<>();

	/** HEAT_OF_REACTION per reaction. */
	private List<UnitDouble> d_heatOfReac = new ArrayList<>();

	/** REFERENCE_TEMPERATURE per reaction. */
	private List<UnitDouble> d_refTemp = new ArrayList<>();

	/** The products of the first reaction, or null. */
	private ReacByproducts d_byproducts;

	public BCMaterial(String name) {
		// Written as a MATL record.
		super(name, "MATL");
	}

	/** DENSITY, or null for the FDS default. */
	public UnitDouble getDensity() { return d_density; }

	public void setDensity(UnitDouble v) {
		d_density = v;
		changedEvt();
	}

	/** CONDUCTIVITY, or null for the FDS default. */
	public UnitDouble getConductivity() { return d_conductivity; }

	public void setConductivity(UnitDouble v) {
		d_conductivity = v;
		changedEvt();
	}

	/** SPECIFIC_HEAT: the default, a constant, or a ramp over temperature (RAMP_C). */
	public Variant getSpecificHeat() { return d_specHeat; }

	public void setSpecificHeat(Variant v) {
		d_specHeat = v;
		changedEvt();
	}

	/** EMISSIVITY, or null for the FDS default. */
	public Double getEmissivity() { return d_emissivity; }

	public void setEmissivity(Double v) {
		d_emissivity = v;
		changedEvt();
	}

	/** N_REACTIONS. */
	public int getNumReactions() { return d_nReactions; }

	public void setNumReactions(int n) {
		d_nReactions = n;
		changedEvt();
	}

	/** The pre-exponential factors (A) per reaction; not modifiable. */
	public List<UnitDouble> getPreExpFactors() { return Collections.unmodifiableList(d_preExp); }

	public void setPreExpFactors(List<UnitDouble> l) {
		// Copied, so later changes to the caller's list don't reach the material; the other list
		// setters copy likewise.
		d_preExp = new ArrayList<>(l);
		changedEvt();
	}

	/** The activation energies (E), J/mol, per reaction; not modifiable. */
	public List<Double> getActivationEnergies() { return Collections.unmodifiableList(d_activation); }

	public void setActivationEnergies(List<Double> l) {
		d_activation = new ArrayList<>(l);
		changedEvt();
	}

	/** The heats of reaction per reaction; not modifiable. */
	public List<UnitDouble> getHeatsOfReaction() { return Collections.unmodifiableList(d_heatOfReac); }

	public void setHeatsOfReaction(List<UnitDouble> l) {
		d_heatOfReac = new ArrayList<>(l);
		changedEvt();
	}

	/** The reference temperatures per reaction; not modifiable. */
	public List<UnitDouble> getReferenceTemps() { return Collections.unmodifiableList(d_refTemp); }

	public void setReferenceTemps(List<UnitDouble> l) {
		d_refTemp = new ArrayList<>(l);
		changedEvt();
	}

	/** The products of the first reaction, or null. */
	public ReacByproducts getByproducts() { return d_byproducts; }

	/** Sets the products of the first reaction (null: none); they become this material's. */
	public void setByproducts(ReacByproducts b) {
		// Frees the old products only if this material still owns them; another material that took
		// them keeps its claim.
		if (d_byproducts != null && d_byproducts.getOwner() == this) d_byproducts.setOwner(null);
		d_byproducts = b;
		// The owner is set after the old one is cleared, so passing the current products again
		// keeps them owned.
		if (b != null) b.setOwner(this);
		changedEvt();
	}

	/** A copy with its own lists and products. */
	@Override
	public Object clone() {
		// The superclass copy shares the lists and the products, so each is replaced below; the
		// list elements stay shared.
		BCMaterial m = (BCMaterial) super.clone();
		m.d_preExp = new ArrayList<>(d_preExp);
		m.d_activation = new ArrayList<>(d_activation);
		m.d_heatOfReac = new ArrayList<>(d_heatOfReac);
		m.d_refTemp = new ArrayList<>(d_refTemp);
		if (d_byproducts != null) {
			// The products' clone comes back with no owner, so it is given to the new material.
			m.d_byproducts = d_byproducts.clone();
			m.d_byproducts.setOwner(m);
		}
		return m;
	}

	/** The material needs its products. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.REQUIRED, d_byproducts);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		// Products may give way only to other products or to none; replacements offered for other
		// objects are left as they are.
		if (obj instanceof ReacByproducts) Util.keepIfNullOr(replacements, ReacByproducts.class);
	}

	/** Takes the replacing products instead of its own. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		// setByproducts is passed as the setter, so replacement products also take ownership.
		return AReplaceRefTask.ofRef(d_byproducts, old, repl, this::setByproducts);
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		// Nothing to update; only the reference is held.
		return EmptyTask.INSTANCE;
	}
}
