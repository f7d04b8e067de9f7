/*
 * Stand-in for thunderheadeng.util.PropertyUtil (the maker's library, not to be had):
 * a property read and written on several objects at once, as editors of a selection do.
 */
package thunderheadeng.util;

import java.util.Collection;
import java.util.Objects;

/** Reads and writes a property on each object of a collection that is of the property's type. */
public final class PropertyUtil {

    /** What getProperty returns when the objects hold different values. */
    public static final Object NON_UNIFORM = new Object() {
        @Override
        public String toString() {
            return "NON_UNIFORM";
        }
    };

    /** A property of objects of one type. */
    public interface IProp<O, V> {

        Class<O> getObjectType();

        Object get(O obj);

        void set(O obj, V value);
    }

    /** Base of the properties: holds the type. */
    public abstract static class AProp<O, V> implements IProp<O, V> {

        private final Class<O> d_type;

        public AProp(Class<O> type) {
            d_type = type;
        }

        @Override
        public Class<O> getObjectType() {
            return d_type;
        }
    }

    private PropertyUtil() {
    }

    /** The value every object of the type holds, null for none, or NON_UNIFORM when they differ. */
    public static <O> Object getProperty(IProp<O, ?> prop, Collection<?> objs) {
        Object val = null;
        boolean first = true;
        for (Object o : objs) {
            if (!prop.getObjectType().isInstance(o)) continue;
            Object v = prop.get(prop.getObjectType().cast(o));
            if (first) {
                val = v;
                first = false;
            } else if (!Objects.equals(val, v)) {
                return NON_UNIFORM;
            }
        }
        return val;
    }

    /** Sets the value on every object of the type. */
    public static <O, V> void setProperty(IProp<O, V> prop, V value, Collection<?> objs) {
        for (Object o : objs) {
            if (prop.getObjectType().isInstance(o)) prop.set(prop.getObjectType().cast(o), value);
        }
    }
}
