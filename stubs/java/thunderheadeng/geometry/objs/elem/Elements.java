/*
 * Stand-in for thunderheadeng.geometry.objs.elem.Elements (the maker's library, not to be had):
 * the per-primitive data of a geometry node, in named sets.
 */
package thunderheadeng.geometry.objs.elem;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

/** Named sets of data attached to the primitives of a geometry; not changed once made. */
public final class Elements implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Which way a face's front is turned relative to its winding. */
    public enum Orient {
        /** The front is the side the face winds counter-clockwise about. */
        CCW,
        /** The front is the other side. */
        CW
    }

    /** The set of {@link Orient}s; where unset, every face is {@link Orient#CCW}. */
    public static final String ORIENT = "orient";

    /** The set of texture coordinates; where unset, {@link #NO_UV}. */
    public static final String UV = "uv";

    /** No data. */
    public static final Elements NONE = new Elements(Collections.emptyMap());

    /** No texture coordinates: null for every primitive. */
    public static final IElemSource<Point2d> NO_UV = new NoUV();

    private static final IElemSource<Orient> ALL_CCW = new Values<>(new Object[0], Orient.CCW);

    private final Map<String, IElemSource<?>> d_sets;

    private Elements(Map<String, IElemSource<?>> sets) {
        d_sets = sets;
    }

    /** The set of the name, else its default (null for a name without one). */
    public IElemSource<?> get(String name) {
        IElemSource<?> s = d_sets.get(name);
        if (s != null) return s;
        return ORIENT.equals(name) ? ALL_CCW : UV.equals(name) ? NO_UV : null;
    }

    /** Whether the set of the name is given (not left to its default). */
    public boolean has(String name) {
        return d_sets.containsKey(name);
    }

    /** These data with the set of the name replaced. */
    public Elements with(String name, IElemSource<?> src) {
        Map<String, IElemSource<?>> m = new LinkedHashMap<>(d_sets);
        m.put(name, src);
        return new Elements(m);
    }

    /** The parts' data one after another: part i's numPrims[i] primitives follow the earlier parts'. */
    public static Elements concat(List<Elements> parts, int[] numPrims) {
        Map<String, IElemSource<?>> m = new LinkedHashMap<>();
        int total = 0;
        for (int n : numPrims) total += n;
        for (Elements e : parts) {
            for (String name : e.d_sets.keySet()) {
                if (m.containsKey(name)) continue;
                Object[] vals = new Object[total];
                int off = 0;
                for (int p = 0; p < parts.size(); p++) {
                    IElemSource<?> s = parts.get(p).get(name);
                    for (int i = 0; i < numPrims[p]; i++) vals[off + i] = s == null ? null : s.getPrimElement(i);
                    off += numPrims[p];
                }
                m.put(name, new Values<>(vals, null));
            }
        }
        return m.isEmpty() ? NONE : new Elements(m);
    }

    private Object readResolve() {
        return d_sets.isEmpty() ? NONE : this;
    }

    /** The data by primitive, and a value for the primitives past the end. */
    private static final class Values<T> implements IElemSource<T> {
        private static final long serialVersionUID = 1L;
        private final Object[] d_vals;
        private final T d_rest;

        Values(Object[] vals, T rest) {
            d_vals = vals;
            d_rest = rest;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getPrimElement(int prim) {
            return prim < d_vals.length ? (T) d_vals[prim] : d_rest;
        }

        @Override
        public IElemSource<T> getPrimSource(int prim) {
            return new Values<>(new Object[0], getPrimElement(prim));
        }
    }

    /** The source of {@link #NO_UV}, one per program. */
    private static final class NoUV implements IElemSource<Point2d> {
        private static final long serialVersionUID = 1L;

        @Override
        public Point2d getPrimElement(int prim) {
            return null;
        }

        @Override
        public IElemSource<Point2d> getPrimSource(int prim) {
            return this;
        }

        private Object readResolve() {
            return NO_UV;
        }
    }
}
