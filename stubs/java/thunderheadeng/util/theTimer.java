/*
 * Stand-in for thunderheadeng.util.theTimer (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** Measures the time since it was made. */
public class theTimer {

    private final long d_start = System.nanoTime();

    /** The seconds since the timer was made. */
    public double curr() {
        return (System.nanoTime() - d_start) / 1e9;
    }
}
