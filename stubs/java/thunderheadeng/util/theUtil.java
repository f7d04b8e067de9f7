/*
 * Stand-in for thunderheadeng.util.theUtil (the maker's library, not to be had):
 * the small object helpers the program calls.
 */
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** General helpers. */
public final class theUtil {

    private theUtil() {}

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Whether a and b differ by at most tol. */
    public static boolean eq(double a, double b, double tol) {
        return Math.abs(a - b) <= tol;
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

    /** Whether every element is equal to the first; true for none. */
    public static boolean isUniform(Collection<?> coll) {
        Object first = coll.isEmpty() ? null : coll.iterator().next();
        for (Object o : coll) {
            if (!Objects.equals(o, first)) return false;
        }
        return true;
    }

    /** The collection's elements, in its order, in a new array of the given element type. */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> coll, Class<T> type) {
        return coll.toArray((T[]) Array.newInstance(type, coll.size()));
    }

    /** The elements of the given type, in order. */
    public static <T> List<T> filter(Collection<?> c, Class<T> type) {
        return filter(c, type, x -> true);
    }

    /** The elements of the given type that the test accepts, in order. */
    public static <T> List<T> filter(Collection<?> c, Class<T> type, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Object o : c) {
            if (type.isInstance(o) && test.test(type.cast(o))) out.add(type.cast(o));
        }
        return out;
    }

    /** The elements the test accepts, in order. */
    public static <T> List<T> filter(Collection<? extends T> c, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (T o : c) {
            if (test.test(o)) out.add(o);
        }
        return out;
    }
}
