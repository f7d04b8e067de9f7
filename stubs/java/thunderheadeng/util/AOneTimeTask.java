/*
 * Stand-in for thunderheadeng.util.AOneTimeTask (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A task whose work is done once, when the task manager runs it; it can't be undone. */
public abstract class AOneTimeTask extends Task {
}
