package eltabex.domain.boundcond.mat;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.util.Util;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Task;

/**
 * The products of a material's reaction, each with its yield: gas species (SPEC_ID, NU_SPEC),
 * particles (PART_ID, NU_PART) and residue materials (MATL_ID, NU_MATL).
 */
public class ReacByproducts implements IDirectDependent, Cloneable {

	static final long serialVersionUID = 1L;

	/**
	 * Keyed by identity, in insertion order, so two products whose names are equal stay apart and
	 * the order is kept.
	 */
	private Map<ExSpec, Double> d_species = new LinkedIdentityHashMap<>();

	private Map<Particle, Double> d_particles = new LinkedIdentityHashMap<>();

	private Map<BCMaterial, Double> d_residues = new LinkedIdentityHashMap<>();

	/** The material whose reaction this is. */
	private BCMaterial d_owner;

	private Composite<?> d_parent;

	/** The gas species made, with their yields; not modifiable. */
	public Map<ExSpec, Double> getSpecies() { return Collections.unmodifiableMap(d_species); }

	/** The particles made, with their yields; not modifiable. */
	public Map<Particle, Double> getParticles() { return Collections.unmodifiableMap(d_particles); }

	/** The residue materials made, with their yields; not modifiable. */
	public Map<BCMaterial, Double> getResidues() { return Collections.unmodifiableMap(d_residues); }

	public void putSpecies(ExSpec spec, double nu) {
		// Putting a product that is already present replaces its yield.
		d_species.put(spec, nu);
		changedEvt();
	}

	public void putParticle(Particle part, double nu) {
		d_particles.put(part, nu);
		changedEvt();
	}

	public void putResidue(BCMaterial matl, double nu) {
		d_residues.put(matl, nu);
		changedEvt();
	}

	public boolean isEmpty() {
		return d_species.isEmpty() && d_particles.isEmpty() && d_residues.isEmpty();
	}

	/** The material whose reaction this is, or null. */
	public BCMaterial getOwner() { return d_owner; }

	/**
	 * Set by the owning material when it takes or clones the products.
	 */
	void setOwner(BCMaterial owner) { d_owner = owner; }

	@Override
	public Composite<?> getParent() { return d_parent; }

	@Override
	public void setParent(Composite<?> parent) { d_parent = parent; }

	/** Tells the owning material of the change. */
	@Override
	public void changedEvt() {
		// Without an owner the change is reported to no one.
		if (d_owner != null) d_owner.changedEvt();
	}

	/** A copy with its own maps and no owner. */
	@Override
	public ReacByproducts clone() {
		try {
			ReacByproducts r = (ReacByproducts) super.clone();
			r.d_species = new LinkedIdentityHashMap<>(d_species);
			r.d_particles = new LinkedIdentityHashMap<>(d_particles);
			r.d_residues = new LinkedIdentityHashMap<>(d_residues);
			// Cleared so the copy reports to no owner and sits in no parent until it is given one.
			r.d_owner = null;
			r.d_parent = null;
			return r;
		} catch (CloneNotSupportedException e) {
			// Can't happen, as the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/** The products depend on the species, particles and materials they name. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.WEAK, d_species.keySet());
		dep.add(DLink.WEAK, d_particles.keySet());
		dep.add(DLink.WEAK, d_residues.keySet());
	}

	/** A product may give way to another of its kind, or to none. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof ExSpec) Util.keepIfNullOr(replacements, ExSpec.class);
		else if (obj instanceof Particle) Util.keepIfNullOr(replacements, Particle.class);
		else if (obj instanceof BCMaterial) Util.keepIfNullOr(replacements, BCMaterial.class);
	}

	/** Puts repl in old's place, adding the yields when both are made; no repl drops old. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof ExSpec || old instanceof Particle || old instanceof BCMaterial)) return EmptyTask.INSTANCE;
		// Copies taken now; run and undo both work from them, so run rebuilds from the maps as
		// they were when the task was made.
		final Map<ExSpec, Double> species = new LinkedIdentityHashMap<>(d_species);
		final Map<Particle, Double> particles = new LinkedIdentityHashMap<>(d_particles);
		final Map<BCMaterial, Double> residues = new LinkedIdentityHashMap<>(d_residues);
		return new AUndoableTask() {
			@Override
			public void run() {
				// All three maps are rebuilt even though old sits in at most one; the others come
				// back as plain copies.
				d_species = replaced(species, old, repl);
				d_particles = replaced(particles, old, repl);
				d_residues = replaced(residues, old, repl);
				changedEvt();
			}

			@Override
			public void undo() {
				// Copied so that later puts don't alter the snapshot a redo starts from.
				d_species = new LinkedIdentityHashMap<>(species);
				d_particles = new LinkedIdentityHashMap<>(particles);
				d_residues = new LinkedIdentityHashMap<>(residues);
				changedEvt();
			}
		};
	}

	/** The map with the old key's yield moved to the replacement, added to any it has. */
	@SuppressWarnings("unchecked")
	private static <K> Map<K, Double> replaced(Map<K, Double> m, IPyroObject old, IPyroObject repl) {
		Map<K, Double> out = new LinkedIdentityHashMap<>();
		// old's yield, or null when old isn't in this map.
		Double nu = m.get(old);
		for (Map.Entry<K, Double> e : m.entrySet()) {
			// repl takes old's position. If repl is already listed, old's entry is dropped and its
			// yield is added at repl's place instead. Example: with {A=0.2, B=0.3}, replacing A by
			// B gives {B=0.5}, by a new C gives {C=0.2, B=0.3}, and by none gives {B=0.3}.
			if (e.getKey() == old) {
				// The cast holds because removeInvalidReplacements allows only replacements of
				// old's kind.
				if (repl != null && !m.containsKey(repl)) out.put((K) repl, nu);
			} else if (e.getKey() == repl && nu != null) {
				out.put(e.getKey(), e.getValue() + nu);
			} else {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
}
