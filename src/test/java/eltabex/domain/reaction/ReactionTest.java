/*
 * Checks reactions and the reaction list. Covers how taskReplaceDep swaps or drops a species a
 * reaction uses and how undo reverses it, and that imprint gives the copy its own stoichiometry
 * map. It also covers the list's rules on active reactions: complex reactions may be active
 * together, a simple one is active alone, and the undoable form restores the earlier active set.
 */
package eltabex.domain.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

import thunderheadeng.util.Task;

public class ReactionTest {

	@Test
	public void removedFuelFallsBackToTheDefaultFuelAndUndoRestoresIt() {
		ExSpec fuel = new ExSpec("WOOD", ExSpec.TYPE_PRIMITIVE);
		Reaction r = new Reaction("R", Reaction.ReacType.SIMPLE);
		r.setFuel(fuel);

		// Dropping the fuel (null) puts a default fuel in its place. It is matched by name only,
		// then checked not to be the static default instance itself.
		Task t = r.taskReplaceDep(fuel, null);
		t.run();
		assertEquals(ExSpecList.getDefaultFuel(false).getName(), r.getFuel().getName());
		assertFalse(r.getFuel().isStaticInstance());
		t.undo();
		assertSame(fuel, r.getFuel());
	}

	@Test
	public void replacedSpeciesMovesItsStoichiometryKey() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		ExSpec b = new ExSpec("B", ExSpec.TYPE_PRIMITIVE);
		Reaction r = new Reaction("R", Reaction.ReacType.COMPLEX);
		r.getComplexStoichiometry().put(a, -1.0);

		// The coefficient -1.0 moves from key A to key B, and undo moves it back.
		Task t = r.taskReplaceDep(a, b);
		t.run();
		assertNull(r.getComplexStoichiometry().get(a));
		assertEquals(-1.0, r.getComplexStoichiometry().get(b), 0);
		t.undo();
		assertNull(r.getComplexStoichiometry().get(b));
		assertEquals(-1.0, r.getComplexStoichiometry().get(a), 0);
	}

	@Test
	public void imprintedReactionHasItsOwnStoichiometry() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		Reaction src = new Reaction("S", Reaction.ReacType.COMPLEX);
		src.getComplexStoichiometry().put(a, -1.0);
		Reaction copy = new Reaction("C", Reaction.ReacType.COMPLEX);
		copy.imprint(src);
		// The source keeps -1.0 after the copy is set to -2.0 only if imprint gave the copy its
		// own map.
		copy.getComplexStoichiometry().put(a, -2.0);
		assertEquals(-1.0, src.getComplexStoichiometry().get(a), 0);
	}

	/** Two active complex reactions and an inactive simple one. */
	private static ReactionList twoComplexActive() {
		ReactionList list = new ReactionList();
		Reaction c1 = new Reaction("C1", Reaction.ReacType.COMPLEX);
		Reaction c2 = new Reaction("C2", Reaction.ReacType.COMPLEX);
		list.add(c1);
		list.add(c2);
		list.add(new Reaction("S", Reaction.ReacType.SIMPLE));
		// Both complex reactions become active together, while the simple S stays inactive.
		list.setActiveReaction(c1);
		list.setActiveReaction(c2);
		return list;
	}

	@Test
	public void simpleReactionDeactivatesAllOthers() {
		ReactionList list = twoComplexActive();
		Reaction c1 = list.flatten().get(0), c2 = list.flatten().get(1), s = list.flatten().get(2);
		assertEquals(Arrays.asList(c1, c2), list.getActiveReactions());

		// Activating the simple S turns off C1 and C2.
		list.setActiveReaction(s);
		assertEquals(Arrays.asList(s), list.getActiveReactions());

		// a complex one replaces an active simple one
		list.setActiveReaction(c1);
		assertEquals(Arrays.asList(c1), list.getActiveReactions());
	}

	@Test
	public void taskSetActiveReactionUndoRestoresTheEarlierActives() {
		ReactionList list = twoComplexActive();
		Reaction c1 = list.flatten().get(0), c2 = list.flatten().get(1), s = list.flatten().get(2);

		// Undo must restore both C1 and C2 in their order, and running the task again must give
		// the same result.
		Task t = list.taskSetActiveReaction(s);
		t.run();
		assertEquals(Arrays.asList(s), list.getActiveReactions());
		t.undo();
		assertEquals(Arrays.asList(c1, c2), list.getActiveReactions());
		t.run();
		assertEquals(Arrays.asList(s), list.getActiveReactions());
	}

	@Test
	public void addedReactionsStartInactiveAndOthersAreRefused() {
		ReactionList list = new ReactionList();
		Reaction r = new Reaction("R", Reaction.ReacType.SIMPLE);
		// The reaction is active before it is added, yet the list turns it off.
		r.setActive(true);
		assertTrue(list.add(r));
		assertFalse(r.isActive());
		assertTrue(r.isFirst(list));
		try {
			// A species is not a reaction, so add must throw IllegalArgumentException; returning
			// normally fails the test.
			list.add(new ExSpec("X", ExSpec.TYPE_PRIMITIVE));
			throw new AssertionError("species accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
