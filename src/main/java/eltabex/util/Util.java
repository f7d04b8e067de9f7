package eltabex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import eltabex.domain.Composite;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/** Helpers for the model's collections. */
public final class Util {

	private Util() {}

	/** Keeps in the collection only the elements the test accepts. */
	public static <T> void keepIf(Collection<T> c, Predicate<? super T> test) {
		// The collection must allow removal.
		c.removeIf(test.negate());
	}

	/** Keeps in the collection only null and the elements the test accepts. */
	public static <T> void keepIfNullOr(Collection<T> c, Predicate<? super T> test) {
		// Null elements are never removed and never passed to the test.
		c.removeIf(x -> x != null && !test.test(x));
	}

	/** Keeps in the collection only null and the instances of the type. */
	public static <T> void keepIfNullOr(Collection<T> c, Class<?> type) {
		keepIfNullOr(c, type::isInstance);
	}

	/** The group's objects, sorted by name. */
	public static <T extends IPyroObject> List<T> sort(Composite<T> group) {
		return sort(group.flatten());
	}

	/** The named objects, sorted by name. */
	public static <T extends IPyroObject> List<T> sort(Collection<T> objs) {
		List<T> out = new ArrayList<>(objs);
		// Objects that are not named sort as "" and so come first, keeping their order; names
		// compare case-sensitively, unlike NamedSorter.
		out.sort(Comparator.comparing(o -> o instanceof INamed ? ((INamed) o).getName() : ""));
		return out;
	}

	/**
	 * Whether the maps hold equal keys with equal values. Keys are matched by equals alone, as
	 * model objects hash by identity.
	 */
	public static <K, V> boolean isObjMapEqual(Map<K, V> a, Map<K, V> b) {
		// Different sizes can't be equal.
		if (a.size() != b.size()) return false;
		outer:
		for (Map.Entry<K, V> ea : a.entrySet()) {
			// Each entry of a is searched for among all of b, since map lookup would go by
			// identity and miss keys that are equal but different objects.
			for (Map.Entry<K, V> eb : b.entrySet()) {
				if (Objects.equals(ea.getKey(), eb.getKey()) && Objects.equals(ea.getValue(), eb.getValue())) {
					continue outer;
				}
			}
			return false;
		}
		return true;
	}
}
