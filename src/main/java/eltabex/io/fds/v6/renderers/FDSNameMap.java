package eltabex.io.fds.v6.renderers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Test;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/** Name map for FDS. Will generate new names for objects that use FDS names. */
public class FDSNameMap
{
    /** Map of generated names for the generated objects */
    private final Map<IPyroObject, String> d_objNameMap;

    /** Map of used names for the different FDS types. */
    private final Map<String, Set<String>> d_fdsTypeUsedNameMap;

    /** Create a new FDS name map */
    public FDSNameMap()
    {
        // Keyed by object identity, so two distinct objects that compare equal still get separate
        // names.
        d_objNameMap = new IdentityHashMap<>();
        d_fdsTypeUsedNameMap = new HashMap<>();
        // DEVC and CTRL share one set of used names
        HashSet<String> nameSet = new HashSet<>();
        // DEVC and CTRL share one set, so a name is unique across both types together.
        d_fdsTypeUsedNameMap.put("DEVC", nameSet);
        d_fdsTypeUsedNameMap.put("CTRL", nameSet);
    }

    /**
     * Map the object to a name. If the object is already mapped to a name, then this is used,
     * otherwise a new name based on given name is generated.
     * @param fdsType Type of object
     * @param namedObject Object with name
     * @return Mapped name
     */
    public String mapToName(String fdsType, INamed namedObject)
    {
        return mapToName(fdsType, namedObject, namedObject.getName());
    }

    /**
     * Map the object to a name. If the object is already mapped to a name, then this is used,
     * otherwise a new name based on given name is generated.
     * @param fdsType Type of object
     * @param object Object
     * @param name Name
     * @return Mapped name
     */
    public String mapToName(String fdsType, IPyroObject object, String name)
    {
        // The name is generated only on the first call for an object. Later calls return that
        // first name, even if a different name is passed.
        return d_objNameMap
            .computeIfAbsent(object, key -> generateName(fdsType, name));
    }

    /**
     * Generate name of type.
     * @param fdsType Type
     * @param name Name
     * @return Generated name
     */
    public String generateName(String fdsType, String name)
    {
        // With Integer.MAX_VALUE the name is never truncated, so suffixes keep growing, e.g.
        // "abcd", "abcd2", up to "abcd1456".
        return generateName(fdsType, name, Integer.MAX_VALUE);
    }

    /**
     * Generate name of type.
     * @param fdsType Type
     * @param name Name
     * @param maxSize Maximum size of the generated name
     * @return Generated name
     */
    public String generateName(String fdsType, String name, int maxSize)
    {
        // A type not seen before gets its own empty used-name set, created on first use.
        Set<String> usedNameSet = d_fdsTypeUsedNameMap.get(fdsType);
        if (usedNameSet == null) {
            usedNameSet = new HashSet<>();
            d_fdsTypeUsedNameMap.put(fdsType, usedNameSet);
        }

        if (name.length() > maxSize) {
            name = name.substring(0, maxSize);
        }
        String generatedName = name;
        if (usedNameSet.contains(generatedName)) {
            // Leave room for a one-digit suffix. With maxSize 3, "abc" becomes "ab" so "ab2" still
            // fits.
            if (name.length() + 1 > maxSize) {
                name = name.substring(0, maxSize - 1);
            }
            int i = 2;
            int gnSize = 1;
            int tenPower = 10;
            // The loop also stops once the base has been trimmed to empty. The last candidate is
            // then returned even if it is already in the set. With maxSize 3, the name after "a99"
            // is "a99" again.
            while (!name.isEmpty() && usedNameSet.contains(generatedName)) {
                generatedName = name + (i++);
                // When i reaches the next power of ten the suffix gains a digit, so the base loses
                // a character. At i = 10, "ab" becomes "a" and the next candidate is "a10". At i =
                // 100 the base becomes empty.
                if (i >= tenPower) {
                    gnSize += 1;
                    tenPower *= 10;
                    if (name.length() + gnSize > maxSize) {
                        name = name.substring(0, maxSize - gnSize);
                    }
                }
            }
        }
        // Every returned name is recorded, including a first use that needed no suffix.
        usedNameSet.add(generatedName);
        return generatedName;
    }

    /** Test for duplicate names */
    @Test
    public void testDuplicateNames()
    {
        FDSNameMap nameMap = new FDSNameMap();

        Supplier<String> generator = () -> nameMap.generateName("rec", "abcd", 3);

        Assert.assertEquals("abc", generator.get());
        Assert.assertEquals("ab2", generator.get());
        Assert.assertEquals("ab3", generator.get());
        Assert.assertEquals("ab4", generator.get());
        Assert.assertEquals("ab5", generator.get());
        Assert.assertEquals("ab6", generator.get());
        Assert.assertEquals("ab7", generator.get());
        Assert.assertEquals("ab8", generator.get());
        Assert.assertEquals("ab9", generator.get());

        Assert.assertEquals("a10", generator.get());
        Assert.assertEquals("a11", generator.get());
        Assert.assertEquals("a12", generator.get());
        Assert.assertEquals("a13", generator.get());
        for (int i = 14; i < 50; ++i) {
            generator.get();
        }
        Assert.assertEquals("a50", generator.get());

        for (int i = 51; i < 100; ++i) {
            generator.get();
        }
        Assert.assertEquals("a99", generator.get());
        Assert.assertEquals("a99", generator.get());

        FDSNameMap nameMap2 = new FDSNameMap();

        Supplier<String> generator2 = () -> nameMap2.generateName("rec", "abcd");

        Assert.assertEquals("abcd", generator2.get());
        Assert.assertEquals("abcd2", generator2.get());
        Assert.assertEquals("abcd3", generator2.get());
        Assert.assertEquals("abcd4", generator2.get());
        Assert.assertEquals("abcd5", generator2.get());
        Assert.assertEquals("abcd6", generator2.get());
        Assert.assertEquals("abcd7", generator2.get());
        Assert.assertEquals("abcd8", generator2.get());
        Assert.assertEquals("abcd9", generator2.get());
        Assert.assertEquals("abcd10", generator2.get());
        Assert.assertEquals("abcd11", generator2.get());

        for (int i = 12; i < 1456; ++i) {
            generator2.get();
        }

        Assert.assertEquals("abcd1456", generator2.get());
    }

    /**
     * Get name
     * @param object Object
     * @return Name
     */
    public String getName(IPyroObject object)
    {
        String name = d_objNameMap.get(object);
        // The assert only runs with assertions enabled. Otherwise an object that was never mapped
        // returns null.
        assert name != null;
        return name;
    }
}
