package eltabex.domain.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.LinkedIdentityHashMap;

/** The dependences among a set of objects and everything they depend on. */
public class DepSnapshot {

	/** Object depended on, to its dependences. */
	private final Map<IPyroObject, List<Dependency>> d_dependents = new IdentityHashMap<>();

	/** Objects already taken. */
	private final Set<IPyroObject> d_taken = Collections.newSetFromMap(new IdentityHashMap<>());

	/** Objects depended on, in the order found. */
	private final Set<IPyroObject> d_dependedOn = Collections.newSetFromMap(new LinkedIdentityHashMap<>());

	/** Takes the dependences of the object and, in turn, of the objects it depends on. */
	public void takeSnapshot(IPyroObject obj) {
		// Each object is taken at most once, which stops cycles. Objects that refer to nothing are
		// still marked as taken.
		if (!d_taken.add(obj) || !(obj instanceof IDirectDependent)) return;
		DepList list = new DepList(obj);
		((IDirectDependent) obj).takeDepSnapshot(list);
		for (Dependency d : list.getDependencies()) {
			// The map is keyed by identity, so equal but distinct targets keep separate lists.
			d_dependents.computeIfAbsent(d.target, k -> new ArrayList<>()).add(d);
			// The insertion order is the depth-first order of first discovery.
			d_dependedOn.add(d.target);
			// The recursion goes as deep as the longest chain of dependences.
			takeSnapshot(d.target);
		}
	}

	/** The dependences on the object. */
	public Collection<Dependency> getDependents(IPyroObject obj) {
		List<Dependency> l = d_dependents.get(obj);
		// An object nothing depends on gives an empty list, not null.
		return l == null ? Collections.emptyList() : Collections.unmodifiableList(l);
	}

	/** Every object that a taken object depends on. */
	public Collection<IPyroObject> getAllDependedOn() {
		return Collections.unmodifiableSet(d_dependedOn);
	}
}
