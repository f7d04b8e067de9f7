package eltabex.domain.tasks;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;

/**
 * Replaces an object's reference to one model object by another: run sets the replacement,
 * undo sets the old object back. set receives the replacement (null: nothing) or the old object.
 */
public abstract class AReplaceRefTask<T extends IPyroObject> extends AUndoableTask {

	protected final IPyroObject d_old;

	protected final IPyroObject d_repl;

	public AReplaceRefTask(IPyroObject old, IPyroObject repl) {
		d_old = old;
		d_repl = repl;
	}

	/** Puts the given object in the reference. */
	protected abstract void set(T obj);

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		set((T) d_repl);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void undo() {
		set((T) d_old);
	}
}
