package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;

import thunderheadeng.util.Task;

/**
 * Runs its tasks in order, then makes the given objects the selection, which the main window's
 * tree shows; undo reverts the tasks in reverse order. It can be undone when all its tasks can.
 */
public class SelectTask extends Task {

	/** The model event that asks the views to show objects as selected. */
	public static final class Selection {

		public final List<Object> objs;

		Selection(List<Object> objs) {
			this.objs = objs;
		}
	}

	private final PyroMod d_domain;

	private final List<Object> d_sel;

	private final List<Task> d_tasks = new ArrayList<>();

	/** @param sel the objects selected after the tasks; none clears the selection */
	public SelectTask(PyroMod domain, Object... sel) {
		d_domain = domain;
		// An empty list, from no arguments, clears the selection. The list is read-only, so
		// holders of a Selection event can't change it.
		d_sel = Collections.unmodifiableList(Arrays.asList(sel));
	}

	/** Adds a task run before the selection, after those added before it. */
	public void addTask(Task t) {
		d_tasks.add(t);
	}

	@Override
	public void run() {
		for (Task t : d_tasks) t.run();
		// The event goes out only after every task has run, so the views select objects that
		// already exist. Undo sends no selection event.
		d_domain.changedEvt(new Selection(d_sel));
	}

	@Override
	public void undo() {
		for (int i = d_tasks.size() - 1; i >= 0; i--) d_tasks.get(i).undo();
	}

	@Override
	public boolean isUndoable() {
		// With no tasks, allMatch is true, so a SelectTask that only selects counts as undoable.
		return d_tasks.stream().allMatch(Task::isUndoable);
	}
}
