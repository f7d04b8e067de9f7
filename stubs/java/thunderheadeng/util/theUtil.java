/*
 * Stand-in for thunderheadeng.util.theUtil (the maker's library, not to be had):
 * the small object helpers the program calls.
 */
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Objects;

/** General helpers. */
public final class theUtil {

    private theUtil() {}

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Null-safe hash code. */
    public static int hashCode(Object o) {
        return Objects.hashCode(o);
    }

    /** Assigns a final instance field, as deserialization and copy-on-write setters need. */
    public static void assignFinalField(Object obj, Class<?> cls, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }

    /** The collection's elements, in its order, in a new array of the given element type. */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> coll, Class<T> type) {
        return coll.toArray((T[]) Array.newInstance(type, coll.size()));
    }
}
