package eltabex.util;

/** Holds an object, or null, and equals another wrapper only of the same object. */
public class RefWrapper<T> {

	public final T obj;

	public RefWrapper(T obj) {
		this.obj = obj;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only for the same object, by ==; two wrappers of null are equal.
		return o instanceof RefWrapper && ((RefWrapper<?>) o).obj == obj;
	}

	@Override
	public int hashCode() {
		// Matches equals: identity hash of the object, 0 for null.
		return System.identityHashCode(obj);
	}
}
