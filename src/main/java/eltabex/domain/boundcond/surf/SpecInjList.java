package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.ramp.Ramp;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * The species a surface injects (SURF SPEC_ID), each with a mass flux or a mass fraction and an
 * optional time ramp (RAMP_MF).
 */
public class SpecInjList implements IDirectDependent, Cloneable {

	static final long serialVersionUID = 1L;

	/** What the values of the species are. */
	public enum Type {
		/**
		 * The constant names are the SURF field names, as getFDSField returns them.
		 */
		MASS_FLUX, MASS_FRACTION;

		/** The SURF field of the values. */
		public String getFDSField() { return name(); }
	}

	/** One injected species. */
	public static final class Entry implements Serializable {

		static final long serialVersionUID = 1L;

		public final ExSpec spec;

		public final UnitDouble value;

		/** The time ramp of the value, or null. */
		public final Ramp ramp;

		/**
		 * All fields are final, so a changed value takes a new entry.
		 */
		public Entry(ExSpec spec, UnitDouble value, Ramp ramp) {
			this.spec = spec;
			this.value = value;
			this.ramp = ramp;
		}
	}

	private final Type d_type;

	private List<Entry> d_entries;

	/** The surface this list belongs to. */
	private Surface d_owner;

	private Composite<?> d_parent;

	public SpecInjList(Type type, List<Entry> entries) {
		d_type = type;
		// Copied, so later changes to the caller's list don't reach this one.
		d_entries = new ArrayList<>(entries);
	}

	public Type getType() { return d_type; }

	/** The species in FDS order; not modifiable. */
	public List<Entry> getEntries() {
		return Collections.unmodifiableList(d_entries);
	}

	/** The surface this list belongs to, or null. */
	public Surface getOwner() { return d_owner; }

	void setOwner(Surface owner) { d_owner = owner; }

	@Override
	public Composite<?> getParent() { return d_parent; }

	@Override
	public void setParent(Composite<?> parent) { d_parent = parent; }

	/** Tells the owning surface of the change. */
	@Override
	public void changedEvt() {
		if (d_owner != null) d_owner.changedEvt();
	}

	/** A copy with its own entries and no owner. */
	@Override
	public SpecInjList clone() {
		try {
			SpecInjList l = (SpecInjList) super.clone();
			l.d_entries = new ArrayList<>(d_entries);
			// Entries are shared, as their fields are final. The owner is cleared so the copy
			// reports to no surface until one takes it.
			l.d_owner = null;
			l.d_parent = null;
			return l;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** The list depends on its species. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		for (Entry e : d_entries) dep.add(DLink.WEAK, e.spec);
	}

	/** A species may give way to another species, or to none. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof ExSpec) Util.keepIfNullOr(replacements, ExSpec.class);
	}

	/** Puts repl in old's place, adding the values when both are listed; no repl drops old. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof ExSpec)) return EmptyTask.INSTANCE;
		// Snapshot taken when the task is made; run and undo both start from it.
		final List<Entry> before = new ArrayList<>(d_entries);
		return new AUndoableTask() {
			@Override
			public void run() {
				List<Entry> out = new ArrayList<>();
				// Found first, so its value can be added to repl's entry even when repl comes
				// earlier in the list.
				Entry moved = null;
				for (Entry e : before) {
					if (e.spec == old) moved = e;
				}
				for (Entry e : before) {
					if (e.spec == old) {
						// repl takes old's place and keeps old's value and ramp; if repl is
						// already listed, old's entry goes. Example: with [A 0.1, B 0.2],
						// replacing A by B gives [B 0.3], by a new C gives [C 0.1, B 0.2], and by
						// none gives [B 0.2].
						if (repl != null && !contains(before, repl)) out.add(new Entry((ExSpec) repl, e.value, e.ramp));
					} else if (e.spec == repl && moved != null) {
						// Keeps repl's own ramp; old's ramp is dropped.
						out.add(new Entry(e.spec, e.value.add(moved.value), e.ramp));
					} else {
						out.add(e);
					}
				}
				d_entries = out;
				changedEvt();
			}

			@Override
			public void undo() {
				d_entries = new ArrayList<>(before);
				changedEvt();
			}
		};
	}

	/**
	 * Matched by identity, as species are throughout this class.
	 */
	private static boolean contains(List<Entry> entries, IPyroObject spec) {
		for (Entry e : entries) {
			if (e.spec == spec) return true;
		}
		return false;
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
}
