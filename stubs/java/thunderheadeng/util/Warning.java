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

    /** The names of a warning's parts, in the order {@link #getInfo(int)} numbers them. */
    public static String[] getWarningInfoTypes() {
        return new String[] { "Source", "Message", "Action" };
    }

    /** The warning's part of the number: 0 source, 1 message, 2 action. */
    public String getInfo(int i) {
        switch (i) {
            case 0: return source;
            case 1: return message;
            case 2: return action;
            default: throw new IndexOutOfBoundsException("No warning part " + i);
        }
    }

    @Override
    public String toString() {
        return source + ": " + message + " " + action;
    }
}
