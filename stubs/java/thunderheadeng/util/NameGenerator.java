/*
 * Stand-in for thunderheadeng.util.NameGenerator (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** The names taken, in the order registered; makes names that aren't taken yet by numbering them. */
public class NameGenerator extends AbstractSet<String> {

    private final String d_separator;

    /** The name generateName starts from. */
    private final String d_base;

    private final Set<String> d_used = new LinkedHashSet<>();

    /** @param separator the text between a name and its number */
    public NameGenerator(String separator) {
        this(separator, null);
    }

    /**
     * @param separator the text between a name and its number
     * @param base the name generateName numbers
     */
    public NameGenerator(String separator, String base) {
        d_separator = separator;
        d_base = base;
    }

    public void registerName(String name) {
        d_used.add(name);
    }

    public void registerNames(Collection<String> names) {
        d_used.addAll(names);
    }

    public boolean isRegistered(String name) {
        return d_used.contains(name);
    }

    /** The name if it isn't taken, else the name numbered from 2 on. */
    public String generateValidName(String name) {
        String n = name;
        for (int i = 2; d_used.contains(n); i++) n = name + d_separator + i;
        return n;
    }

    /** The base name given when made, numbered if it is taken. */
    public String generateName() {
        return generateValidName(d_base);
    }

    @Override
    public boolean contains(Object o) {
        return d_used.contains(o);
    }

    @Override
    public boolean add(String name) {
        return d_used.add(name);
    }

    @Override
    public Iterator<String> iterator() {
        return d_used.iterator();
    }

    @Override
    public int size() {
        return d_used.size();
    }
}
