package eltabex.domain.reaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/** A composite of {@link Reaction}s */
public class ReactionList extends Composite<Reaction> implements Serializable {
	//----------------
	//---FIELDS
	//----------------

	private static final long serialVersionUID = 1L;
	/**
	 * These fields are deprecated but are still kept, so that stored data continues to
	 * deserialize.
	 */
	@Deprecated private List<Reaction> d_changes;
	@Deprecated private boolean d_trackChanges;
	@Deprecated private transient List<Reaction> d_reactionsBeforePaste;
	@Deprecated private transient Reaction d_activeReacBeforePaste;

	//----------------
	//---CONSTRUCTORS
	//----------------

	/** Construct an empty {@code ReactionList} with default name */
	public ReactionList() {
		this(Intl.intl("Reactions"));
		d_trackChanges = false;
		d_changes = null;
	}

	/** Construct an empty {@code ReactionList} with given name */
	public ReactionList(String name) {
		super(name,Reaction.class);
	}

	//-------------------
	//---ACCESSOR METHOD
	//-------------------

	/** this method is not supported anymore,
	 * use {@link #getActiveReactions()} */
	@Deprecated
	public Reaction getActiveReaction() {
		for (Reaction r : flatten()) {
			if (r.isActive()) return r;
		}
		return null;
	}

	/** Returns a List of active Reaction objects */
	public List<Reaction> getActiveReactions() {
		return flatten()
			.stream()
			.filter(r -> r.isActive())
			.collect(Collectors.toList());
	}

	//-------------------
	//---MUTATOR METHOD
	//-------------------

	/** Set a single reaction to active */
	public Task taskSetActiveReaction(Reaction r) {
		// The active set is captured when the task is created, so undo restores the state from
		// that moment.
		final List<Reaction> initialActives = getActiveReactions();
		final List<Reaction> newActives = new ArrayList<>();
		return new AUndoableTask() {
			@Override public void run() {
				pauseUpdates();
				// The first run applies the type rules and records the result; redo replays that
				// list so it does not depend on later state.
				if(!newActives.isEmpty()) // used as a boolean indicating if it's been run yet
					setActiveReactionList(newActives);
				else {
					setActiveReaction(r);
					newActives.addAll(getActiveReactions());
				}
				resumeUpdates();
			}
			@Override public void undo() {
				pauseUpdates();
				setActiveReactionList(initialActives);
				resumeUpdates();
			}
		};
	}

	/** Sets one reaction's active state to false */
	public Task taskClearActiveReaction(Reaction r) {
		// Undo uses setActiveReaction, which may deactivate other reactions by the type rules, so
		// it is not an exact inverse.
		return new AUndoableTask() {
			@Override public void run() {
				pauseUpdates();
				r.setActive(false);
				resumeUpdates();
			}

			@Override public void undo() {
				pauseUpdates();
				setActiveReaction(r);
				resumeUpdates();
			}
		};
	}

	/** Sets the reactions in the List to active, overwriting other active reactions. */
	public Task taskSetActiveReactions(List<Reaction> activeList) {
		final List<Reaction> initialActives = getActiveReactions();
		return new AUndoableTask() {
			@Override public void run() {
				pauseUpdates();
				setActiveReactionList(activeList);
				resumeUpdates();
			}
			@Override public void undo() {
				pauseUpdates();
				setActiveReactionList(initialActives);
				resumeUpdates();
			}
		};
	}

	/** First sets all Reactions to inactive, then changes the active state of the ones in the Collection 
	 * @param c List of Reaction ojects to be active */
	private void setActiveReactionList(Collection<Reaction> c) {
		// Clearing first makes the result exactly the given collection, whatever was active
		// before.
		clearActiveReactionList();
		for(Reaction r : c)
			r.setActive(true);
	}

	/** Sets all Reaction objects in the Composite to inactive */
	private void clearActiveReactionList() {
		for(Reaction r : flatten())
			r.setActive(false);
	}

	/** Activates the given reaction, deactivating active reactions whose type conflicts */
	public void setActiveReaction(Reaction r) {
		List<Reaction> activeReactions = getActiveReactions();

		// A SIMPLE reaction turns off every active reaction; a COMPLEX one turns off the others
		// only when a SIMPLE one is active, so several COMPLEX reactions can be active together.
		if (r.getReacType().equals(Reaction.ReacType.SIMPLE)) {
			// only one active SIMPLE reaction at a time
			for(Reaction ra : activeReactions)
				ra.setActive(false);
		}
		else if (r.getReacType().equals(Reaction.ReacType.COMPLEX)) {
			final boolean isSimple = activeReactions.stream()
				.map(ra -> ra.getReacType())
				.distinct()
				.collect(Collectors.toList())
				.contains(Reaction.ReacType.SIMPLE);

			if (isSimple) {
				// we are overwriting a simple active reaction, so let's clear the old ones
				for(Reaction ra : activeReactions)
					ra.setActive(false);
			}
		}
		r.setActive(true);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getClass().getSimpleName());
		buf.append(Arrays.toString(getMembers().toArray()));
		return buf.toString();
	}

	@Override
	public boolean add(IPyroObject p) {
		// Only reactions and nested lists are accepted; any other type throws, and a null p throws
		// NullPointerException here.
		if(!(p instanceof Reaction) && !(p instanceof ReactionList))
			throw new IllegalArgumentException(p.getClass().getName());
		if(!super.add(p)) return false;
		// Newly added reactions always start inactive, whatever their earlier state was.
		if (p instanceof Reaction) ((Reaction)p).setActive(false);
		return true;
	}

	// serialization

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
	}
}
