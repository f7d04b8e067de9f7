package eltabex.domain.tasks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import eltabex.PyroMod;
import eltabex.io.EltaBexObjectInputStream;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * Runs the tasks that change a model and keeps them for Edit > Undo and Redo. A task that can't
 * undo itself is undone by restoring the model as it was before it ran; as a restore replaces the
 * model's objects, the history from the first task that holds objects on is dropped.
 */
public class TaskManager {

	/** A task run, with the name the Edit menu shows; a snapshot one holds no objects. */
	private static final class Named {
		final Task task;
		final String name;
		final boolean snapshot;

		Named(Task task, String name, boolean snapshot) {
			this.task = task;
			this.name = name;
			this.snapshot = snapshot;
		}
	}

	private final PyroMod d_model;

	private final Deque<Named> d_undo = new ArrayDeque<>();

	private final Deque<Named> d_redo = new ArrayDeque<>();

	public TaskManager(PyroMod model) {
		d_model = model;
	}

	/** Runs the task and keeps it for undo under the given name. */
	public void exec(Task task, String name) {
		// A new task makes the undone tasks unreachable, so redo is cleared before anything runs.
		d_redo.clear();
		if (task.isUndoable()) {
			run(task::run);
			d_undo.push(new Named(task, name, false));
			return;
		}
		// The whole model is written before and after the task. Undo restores the first snapshot
		// and redo restores the second, so the task itself is never run again.
		byte[] before = snapshot();
		run(task::run);
		byte[] after = snapshot();
		// This entry holds only byte arrays and no model objects, so restores of other snapshots
		// leave it in place (snapshot = true).
		d_undo.push(new Named(new AUndoableTask() {
			@Override public void run() { restore(after); }
			@Override public void undo() { restore(before); }
		}, name, true));
	}

	/** The model as a model file. */
	private byte[] snapshot() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			d_model.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Puts the model back as the snapshot holds it, and drops the history that held its former objects. */
	private void restore(byte[] snapshot) {
		try (EltaBexObjectInputStream in = new EltaBexObjectInputStream(new ByteArrayInputStream(snapshot))) {
			d_model.openModel(in, true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A restore replaces the model's objects, so tasks that hold the former objects would act
		// on objects no longer in the model.
		dropFromFirstWithObjects(d_undo);
		dropFromFirstWithObjects(d_redo);
	}

	/** Drops the tasks, nearest first, from the first one that holds objects on. */
	private static void dropFromFirstWithObjects(Deque<Named> tasks) {
		boolean drop = false;
		for (Iterator<Named> it = tasks.iterator(); it.hasNext();) {
			// Once a task with objects is met, drop stays true, so that task and every older one
			// are removed. Example, newest first: [S, S, T, S] keeps the two leading S's.
			if (drop |= !it.next().snapshot) it.remove();
		}
	}

	/** Reverts the last task run; false when there is none. */
	public boolean undo() {
		if (d_undo.isEmpty()) return false;
		Named n = d_undo.pop();
		// For a snapshot task, undo runs restore, which prunes both stacks. n was popped before
		// and is pushed after, so it survives the pruning.
		run(n.task::undo);
		d_redo.push(n);
		return true;
	}

	/** Runs the last task undone again; false when there is none. */
	public boolean redo() {
		if (d_redo.isEmpty()) return false;
		Named n = d_redo.pop();
		run(n.task::run);
		d_undo.push(n);
		return true;
	}

	/** The name of the task undo would revert, or null when there is none. */
	public String getUndoName() {
		return d_undo.isEmpty() ? null : d_undo.peek().name;
	}

	/** The name of the task redo would run, or null when there is none. */
	public String getRedoName() {
		return d_redo.isEmpty() ? null : d_redo.peek().name;
	}

	/** Runs the work with the model's events held back, so its views update once. */
	private void run(Runnable work) {
		// resumeUpdates runs in finally, so a task that throws doesn't leave events paused.
		// Callers push only after run returns, so a failed task is not kept.
		d_model.pauseUpdates();
		try {
			work.run();
		} finally {
			d_model.resumeUpdates();
		}
	}
}
