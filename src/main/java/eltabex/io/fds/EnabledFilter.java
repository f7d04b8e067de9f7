package eltabex.io.fds;

import java.util.function.Predicate;

import eltabex.domain.Grid;
import eltabex.domain.geom.IModelObj;

/** Accepts what takes part in the simulation: enabled meshes and model objects, and all else. */
public class EnabledFilter<T> implements Predicate<T> {

	@Override
	public boolean test(T o) {
		if (o instanceof Grid) return ((Grid) o).isEnabled();
		if (o instanceof IModelObj) return ((IModelObj) o).isEnabled();
		return true;
	}
}
