/*
 * Stand-in for thunderheadeng.util.NameGenerator (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Makes names that aren't taken yet, by numbering them. */
public class NameGenerator {

    private final String d_separator;

    private final Set<String> d_used = new HashSet<>();

    /** @param separator the text between a name and its number */
    public NameGenerator(String separator) {
        d_separator = separator;
    }

    public void registerName(String name) {
        d_used.add(name);
    }

    public void registerNames(Collection<String> names) {
        d_used.addAll(names);
    }

    /** The name if it isn't taken, else the name numbered from 2 on. */
    public String generateValidName(String name) {
        String n = name;
        for (int i = 2; d_used.contains(n); i++) n = name + d_separator + i;
        return n;
    }
}
