/*
 * Stand-in for thunderheadeng.util.WarningReport (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The warnings of one operation, in the order they arose. */
public class WarningReport<W extends Warning> {

    private final List<W> d_warnings = new ArrayList<>();

    public void add(W w) {
        d_warnings.add(w);
    }

    public List<W> getWarnings() {
        return Collections.unmodifiableList(d_warnings);
    }

    public boolean isEmpty() {
        return d_warnings.isEmpty();
    }

    /** The warnings as text, one a line, with HTML markup removed. */
    public String prepareReport() {
        StringBuilder sb = new StringBuilder();
        for (W w : d_warnings) {
            sb.append(w.toString().replaceAll("<[^>]*>", "")).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
