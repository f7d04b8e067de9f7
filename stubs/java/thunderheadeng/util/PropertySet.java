/*
 * Stand-in for thunderheadeng.util.PropertySet (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.HashMap;
import java.util.Map;

/** Values kept in memory by their keys' names. */
public class PropertySet implements IPropertySet {

    private final Map<String, Object> d_values = new HashMap<>();

    /** Whether a value is set for the key (null counts as set). */
    public <T> boolean isDefined(Prop<T> prop) {
        return d_values.containsKey(prop.getName());
    }

    @Override
    public <T> void set(Prop<T> prop, T v) {
        d_values.put(prop.getName(), v);
    }

    @Override
    public <T> void remove(Prop<T> prop) {
        d_values.remove(prop.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Prop<T> prop) {
        return isDefined(prop) ? (T) d_values.get(prop.getName()) : prop.getDefault();
    }
}
