/*
 * Stand-in for thunderheadeng.util.IPropertySet (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** Values kept by typed keys; a key that is not set reads as its default. */
public interface IPropertySet {

    /** A key: the name its value is kept under, and the value it reads as while unset. */
    interface Prop<T> {

        String getName();

        T getDefault();
    }

    <T> void set(Prop<T> prop, T v);

    /** Unsets the key, so that it reads as its default. */
    <T> void remove(Prop<T> prop);

    /** The value set for the key, or the key's default. */
    <T> T get(Prop<T> prop);
}
