/*
 * Stand-in for thunderheadeng.gui.IEditor (the maker's library, not to be had):
 * the editor a manager dialog shows beside its list.
 */
package thunderheadeng.gui;

/** Edits one object at a time in a panel. */
public interface IEditor<T> {

    /** The panel the editor's fields are in. */
    guiPanel getEditorPanel();

    /** Shows the object's values; null leaves the editor disabled. */
    void init(T obj);

    /** Writes the values shown into the object, as a task of the model; the object written. */
    T commit(T obj);

    /** Writes the values shown into the object without a task, to show them; null when they aren't valid. */
    T preview(T obj);
}
