package eltabex.domain;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** Helpers for the per-face arrays (surfaces, colours) of model geometry. */
public final class GeomUtil {

	private GeomUtil() {}

	/** The arrays handed out by {@link #optimize}, held weakly, by content. */
	private static final Map<ArrayKey, ArrayKey> POOL = new HashMap<>();

	/** Where the collected arrays' keys arrive, to be taken out of the pool. */
	private static final ReferenceQueue<Object[]> COLLECTED = new ReferenceQueue<>();

	/**
	 * An array of the same element type and elements as the given one that earlier calls handed
	 * out, or the given one, which later calls then hand out. Model objects count as the same
	 * only when identical, other elements when equal. Arrays handed out are shared: nobody may
	 * change them.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] optimize(T[] arr) {
		if (arr == null) return null;
		synchronized (POOL) {
			for (Object k; (k = COLLECTED.poll()) != null; ) POOL.remove(k);
			ArrayKey probe = new ArrayKey(arr, null);
			ArrayKey found = POOL.get(probe);
			Object[] shared = found == null ? null : found.get();
			if (shared != null) return (T[]) shared;
			ArrayKey key = new ArrayKey(arr, COLLECTED);
			POOL.put(key, key);
			return arr;
		}
	}

	/** Whether every element is the same object as the first. */
	public static boolean isUniform(Object[] arr) {
		for (Object o : arr) {
			if (o != arr[0]) return false;
		}
		return true;
	}

	/** An array, held weakly, compared by element type and elements. */
	private static final class ArrayKey extends WeakReference<Object[]> {

		private final int d_hash;

		ArrayKey(Object[] arr, ReferenceQueue<Object[]> queue) {
			super(arr, queue);
			int h = arr.getClass().hashCode();
			for (Object o : arr) {
				h = 31 * h + (o == null ? 0 : o instanceof IPyroObject ? System.identityHashCode(o) : o.hashCode());
			}
			d_hash = h;
		}

		@Override
		public int hashCode() { return d_hash; }

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof ArrayKey) || ((ArrayKey) o).d_hash != d_hash) return false;
			Object[] a = get(), b = ((ArrayKey) o).get();
			if (a == null || b == null || a.getClass() != b.getClass() || a.length != b.length) return false;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i] && (a[i] == null || a[i] instanceof IPyroObject || !a[i].equals(b[i]))) return false;
			}
			return true;
		}
	}
}
