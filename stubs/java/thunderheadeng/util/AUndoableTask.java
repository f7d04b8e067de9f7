/*
 * Stand-in for thunderheadeng.util.AUndoableTask (the maker's library, not to be had).
 */
package thunderheadeng.util;

/** A task whose undo reverts its run. */
public abstract class AUndoableTask extends Task {

    @Override
    public abstract void undo();

    @Override
    public boolean isUndoable() {
        return true;
    }
}
