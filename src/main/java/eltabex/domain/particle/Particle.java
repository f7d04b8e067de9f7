package eltabex.domain.particle;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.AFDSRecordObject;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * A kind of Lagrangian particle (PART): the species its droplets evaporate into, their diameter,
 * and whether they are massless tracers.
 */
public class Particle extends AFDSRecordObject implements IDirectDependent {

	static final long serialVersionUID = 1L;

	/** The species of the liquid droplets, or null. */
	private ExSpec d_spec;

	/** The median volumetric diameter in micrometres, or null for the FDS default. */
	private Double d_diameter;

	/**
	 * MASSLESS; false until set.
	 */
	private boolean d_massless;

	public Particle(String name) {
		super(name, "PART");
	}

	/** The species of the liquid droplets (SPEC_ID), or null. */
	public ExSpec getSpecies() { return d_spec; }

	public void setSpecies(ExSpec spec) {
		d_spec = spec;
		changedEvt();
	}

	/** The median volumetric diameter (DIAMETER) in micrometres, or null for the FDS default. */
	public Double getDiameter() { return d_diameter; }

	public void setDiameter(Double microns) {
		d_diameter = microns;
		changedEvt();
	}

	/** Whether the particles are massless tracers (MASSLESS). */
	public boolean isMassless() { return d_massless; }

	public void setMassless(boolean b) {
		d_massless = b;
		changedEvt();
	}

	/** The particle depends on its species. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.WEAK, d_spec);
	}

	/** The species may give way to another species, or to none. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		// Only species references are narrowed, to another species or null; replacements for any
		// other kind of object are left as they are.
		if (obj instanceof ExSpec) Util.keepIfNullOr(replacements, ExSpec.class);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		// Yields a task only when old is the very species object held; otherwise an empty task.
		return AReplaceRefTask.ofRef(d_spec, old, repl, this::setSpecies);
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		// The particle keeps only a reference to the species, so a change inside the species needs
		// no update here.
		return EmptyTask.INSTANCE;
	}
}
