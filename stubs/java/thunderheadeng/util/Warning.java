/*
 * Stand-in for thunderheadeng.util.Warning (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** One warning: where it arose, what is wrong, and what was done about it. */
public class Warning {

    public final String source;

    public final String message;

    public final String action;

    public Warning(String source, String message, String action) {
        this.source = source;
        this.message = message;
        this.action = action;
    }

    @Override
    public String toString() {
        return source + ": " + message + " " + action;
    }
}
