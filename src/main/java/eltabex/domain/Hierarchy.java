package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Walks collections of model objects, descending into groups. */
public final class Hierarchy {

	private Hierarchy() {}

	/** The objects of the given type among the objects and the members of the groups among them. */
	public static <T> List<T> flatten(Collection<?> objs, Class<T> type) {
		// Accepts every object of the type.
		return flatten(objs, type, x -> true);
	}

	/** As {@link #flatten(Collection, Class)}, keeping those the test accepts. */
	public static <T> List<T> flatten(Collection<?> objs, Class<T> type, Predicate<? super T> test) {
		List<T> out = new ArrayList<>();
		for (Object o : objs) {
			// Groups are opened before the type test, so a group is never returned itself, only
			// its members, at any depth.
			if (o instanceof Composite) {
				out.addAll(flatten(((Composite<?>) o).getMembers(), type, test));
			} else if (type.isInstance(o) && test.test(type.cast(o))) {
				out.add(type.cast(o));
			}
		}
		return out;
	}
}
