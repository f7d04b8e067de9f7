/*
 * Stand-in for thunderheadeng.util.EmptyTask (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A task that does nothing. */
public final class EmptyTask extends AUndoableTask {

    public static final EmptyTask INSTANCE = new EmptyTask();

    private EmptyTask() {
    }

    @Override
    public void run() {
    }

    @Override
    public void undo() {
    }
}
