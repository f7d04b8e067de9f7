/*
 * Stand-in for thunderheadeng.util.WarningReport (the maker's library, not to be had).
 */
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The warnings of one operation, in the order they arose. */
public class WarningReport<W extends Warning> {

    private final List<W> d_warnings = new ArrayList<>();

    /** The headings the report starts with, or null for none. */
    private final String[] d_columns;

    /** The part of the warnings the report is sorted by, or -1 to keep their order. */
    private final int d_sortInfo;

    /** A report of the warnings in the order they arose. */
    public WarningReport() {
        d_columns = null;
        d_sortInfo = -1;
    }

    /**
     * A report headed by the columns' headings, its warnings sorted (stably) by one of their parts.
     *
     * @param type the class of the warnings reported
     * @param infoTypes the names of the parts a warning of the type has
     * @param columns the headings of the report's columns
     * @param sortInfo the index, in infoTypes, of the part the warnings are sorted by
     */
    public WarningReport(Class<W> type, String[] infoTypes, String[] columns, int sortInfo) {
        if (sortInfo < 0 || sortInfo >= infoTypes.length) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no part " + sortInfo);
        }
        d_columns = columns.clone();
        d_sortInfo = sortInfo;
    }

    public void add(W w) {
        d_warnings.add(w);
    }

    public List<W> getWarnings() {
        return Collections.unmodifiableList(d_warnings);
    }

    public boolean isEmpty() {
        return d_warnings.isEmpty();
    }

    /** The warnings as text, one a line after the headings if any, with HTML markup removed. */
    public String prepareReport() {
        StringBuilder sb = new StringBuilder();
        List<W> rows = new ArrayList<>(d_warnings);
        if (d_columns != null) {
            sb.append(String.join("\t", d_columns)).append(System.lineSeparator());
            rows.sort(Comparator.comparing((W w) -> String.valueOf(w.getInfo(d_sortInfo))));
        }
        for (W w : rows) {
            sb.append(w.toString().replaceAll("<[^>]*>", "")).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
