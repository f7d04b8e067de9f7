/*
 * Stand-in for thunderheadeng.util.TypedProp (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A named setting of a given type, with its default. */
public class TypedProp<T> implements IPropertySet.Prop<T> {

    private final String d_name;

    private final T d_default;

    public TypedProp(String name, T def) {
        d_name = name;
        d_default = def;
    }

    /** The key the setting is stored under. */
    @Override
    public String getName() {
        return d_name;
    }

    @Override
    public T getDefault() {
        return d_default;
    }
}
