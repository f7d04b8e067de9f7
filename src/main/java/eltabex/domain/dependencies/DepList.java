package eltabex.domain.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.domain.IPyroObject;

/** The objects one object depends on, as its takeDepSnapshot lists them. */
public class DepList {

	private final IPyroObject d_source;

	private final List<Dependency> d_deps = new ArrayList<>();

	public DepList(IPyroObject source) {
		d_source = source;
	}

	/** Adds a dependence; a null target is passed over. */
	public void add(DLink link, IPyroObject target) {
		// An unset reference can be passed as it is, and nothing is recorded for it.
		if (target != null) d_deps.add(new Dependency(d_source, link, target));
	}

	/** Adds a dependence on each of the targets. */
	public void add(DLink link, Collection<? extends IPyroObject> targets) {
		// Duplicates are kept, so the same target twice gives two dependences.
		for (IPyroObject t : targets) add(link, t);
	}

	public List<Dependency> getDependencies() {
		// The view is read-only and follows later additions.
		return Collections.unmodifiableList(d_deps);
	}
}
