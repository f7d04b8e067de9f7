/*
 * Stand-in for thunderheadeng.scene3d.geom.PropsBuilder (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.List;

/** Collects the display properties of primitives in order. */
public class PropsBuilder {

    private final List<IPrimProps> d_props = new ArrayList<>();

    /** Runs: d_ends[i] is one past the last primitive of d_props[i]. */
    private final List<Integer> d_ends = new ArrayList<>();

    /** The properties of the next primitive. */
    public void add(IPrimProps props) {
        add(props, 1);
    }

    /** The properties of the next count primitives. */
    public void add(IPrimProps props, int count) {
        int start = d_ends.isEmpty() ? 0 : d_ends.get(d_ends.size() - 1);
        d_props.add(props);
        d_ends.add(start + count);
    }

    /** The properties added, by primitive; primitives past the end get the last ones (or null). */
    public IPropsSrc finalizeProps() {
        final IPrimProps[] props = d_props.toArray(new IPrimProps[0]);
        final int[] ends = new int[props.length];
        for (int i = 0; i < ends.length; i++) ends[i] = d_ends.get(i);
        return prim -> {
            if (props.length == 0) return null;
            int lo = 0, hi = ends.length - 1;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (ends[mid] > prim) hi = mid;
                else lo = mid + 1;
            }
            return props[lo];
        };
    }
}
