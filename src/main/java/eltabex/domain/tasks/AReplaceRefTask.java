package eltabex.domain.tasks;

import java.util.function.Consumer;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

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

	/** The task replacing old by repl through set when old is the reference ref, else no task. */
	public static <T extends IPyroObject> Task ofRef(IPyroObject ref, IPyroObject old, IPyroObject repl, Consumer<T> set) {
		// Identity test: only the exact object referenced is replaced; anything else gives an
		// empty task.
		if (old != ref) return EmptyTask.INSTANCE;
		return new AReplaceRefTask<T>(old, repl) {
			@Override
			protected void set(T obj) {
				set.accept(obj);
			}
		};
	}

	/** Puts the given object in the reference. */
	protected abstract void set(T obj);

	/**
	 * The cast is unchecked, so a replacement of the wrong type fails only where set uses it.
	 */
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
