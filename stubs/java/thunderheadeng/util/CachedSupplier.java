/*
 * Stand-in for thunderheadeng.util.CachedSupplier (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.function.Supplier;

/** Asks the supplier given once, on first need, and keeps the answer. */
public class CachedSupplier<T> implements Supplier<T> {

    private Supplier<T> d_src;

    private T d_value;

    public CachedSupplier(Supplier<T> src) {
        d_src = src;
    }

    @Override
    public synchronized T get() {
        if (d_src != null) {
            d_value = d_src.get();
            d_src = null;
        }
        return d_value;
    }
}
