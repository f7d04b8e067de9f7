/*
 * Stand-in for thunderheadeng.util.Task (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A unit of work that a task manager runs and, where it can, undoes. */
public abstract class Task {

    /** Does the work; run again after an undo, it redoes it. */
    public abstract void run();

    /** Reverts what run did; a task that can't be undone does nothing. */
    public void undo() {
    }

    /** Whether undo reverts run. */
    public boolean isUndoable() {
        return false;
    }
}
