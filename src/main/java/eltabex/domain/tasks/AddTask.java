package eltabex.domain.tasks;

import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;

/** Adds an object to a group of the model; undo removes it again. */
public class AddTask<T extends IPyroObject> extends AUndoableTask {

	private final Composite<?> d_group;

	private final T d_obj;

	public AddTask(Composite<?> group, T obj) {
		d_group = group;
		d_obj = obj;
	}

	/**
	 * Run and undo act on the same instance, so redo adds back the very object undone.
	 */
	@Override
	public void run() {
		d_group.add(d_obj);
	}

	@Override
	public void undo() {
		d_group.remove(d_obj);
	}
}
