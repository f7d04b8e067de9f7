package eltabex.domain;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.Triangle;

/** Helpers for model geometry and its per-face arrays (surfaces, colours). */
public final class GeomUtil {

	private GeomUtil() {}

	/** The arrays handed out by {@link #optimize}, held weakly, by content. */
	private static final Map<ArrayKey, ArrayKey> POOL = new HashMap<>();

	/** Where the collected arrays' keys arrive, to be taken out of the pool. */
	private static final ReferenceQueue<Object[]> COLLECTED = new ReferenceQueue<>();

	/**
	 * The pooled array equal to the given one (model objects by identity), else the given one, now pooled.
	 * Arrays handed out are shared: nobody may change them.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] optimize(T[] arr) {
		if (arr == null) return null;
		synchronized (POOL) {
			// Keys of collected arrays are dropped first, so the pool does not fill with dead
			// entries.
			for (Object k; (k = COLLECTED.poll()) != null; ) POOL.remove(k);
			// The probe has no queue, so it is never enqueued and never taken out of the pool by
			// mistake.
			ArrayKey probe = new ArrayKey(arr, null);
			ArrayKey found = POOL.get(probe);
			// An entry can be found whose array was already collected but not yet polled. It
			// counts as absent, and the given array is pooled instead.
			Object[] shared = found == null ? null : found.get();
			if (shared != null) return (T[]) shared;
			ArrayKey key = new ArrayKey(arr, COLLECTED);
			POOL.put(key, key);
			return arr;
		}
	}

	/** The array for count faces: itself when it fits, else entry i or, past its end, the first; strict allows 1 or count. */
	@SuppressWarnings("unchecked")
	public static <T> T[] matchPrimCount(T[] arr, Class<T> type, boolean strict, int count) {
		// When the length already matches, the same array is returned, not a copy.
		if (arr.length == count) return arr;
		if (strict && arr.length != 1) {
			throw new IllegalArgumentException(arr.length + " entries for " + count + " faces");
		}
		T[] out = (T[]) Array.newInstance(type, count);
		for (int i = 0; i < count; i++) {
			// E.g. [A, B] for 4 faces gives [A, B, A, A]. An empty array gives all nulls.
			out[i] = i < arr.length ? arr[i] : arr.length > 0 ? arr[0] : null;
		}
		return out;
	}

	/** The face as polygons wound like it: itself for a polygon unless triangles are asked for, else its triangles. */
	public static List<IPolygon> toPolys(IFace face, double error, boolean triangles) {
		if (face instanceof IPolygon && !triangles) return Collections.singletonList((IPolygon) face);
		Mesh m = face.triangulate(error);
		List<IPolygon> out = new ArrayList<>(m.getNumTriangles());
		// One triangle per index triple; indices left over at the end are ignored.
		for (int i = 0; i + 2 < m.indices.length; i += 3) {
			out.add(new Triangle(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]], m.vertices[m.indices[i + 2]]));
		}
		return out;
	}

	/** Whether every element is the same object as the first. */
	public static boolean isUniform(Object[] arr) {
		for (Object o : arr) {
			// An empty array returns true, since the loop never reads arr[0].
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
				// Model objects hash by identity, to match equals(), which compares them by
				// identity.
				h = 31 * h + (o == null ? 0 : o instanceof IPyroObject ? System.identityHashCode(o) : o.hashCode());
			}
			d_hash = h;
		}

		@Override
		public int hashCode() { return d_hash; }

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			// The cached hashes are compared first, so unequal arrays seldom need an
			// element-by-element check.
			if (!(o instanceof ArrayKey) || ((ArrayKey) o).d_hash != d_hash) return false;
			Object[] a = get(), b = ((ArrayKey) o).get();
			// An array already collected equals nothing but its own key.
			if (a == null || b == null || a.getClass() != b.getClass() || a.length != b.length) return false;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i] && (a[i] == null || a[i] instanceof IPyroObject || !a[i].equals(b[i]))) return false;
			}
			return true;
		}
	}
}
