/*
 * Checks the species class ExSpec. Covers replacing a component of a lumped mixture through an
 * undoable task, which candidates may replace a component, that a copy keeps the background flag,
 * and the order compareTo gives. The lumped helper builds the mixture of one or two weighted
 * components that the replacement tests then edit.
 */
package eltabex.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import thunderheadeng.util.Task;

public class ExSpecTest {

	/**
	 * Builds a mixture lumped by mass. A null second species leaves one component, and the
	 * LinkedHashMap keeps the first component first.
	 */
	private static ExSpec lumped(ExSpec a, double wa, ExSpec b, double wb) {
		ExSpec l = new ExSpec("MIX", ExSpec.TYPE_LUMPED_MASS);
		Map<ExSpec, Double> comp = new LinkedHashMap<>();
		comp.put(a, wa);
		if (b != null) comp.put(b, wb);
		l.setComposition(ExSpec.TYPE_LUMPED_MASS, comp);
		return l;
	}

	@Test
	public void replacingAComponentMergesWeightsAndUndoRestores() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		ExSpec b = new ExSpec("B", ExSpec.TYPE_PRIMITIVE);
		ExSpec mix = lumped(a, 0.3, b, 0.2);

		// B is already present, so replacing A by B adds the weights: 0.3 + 0.2 = 0.5, under B
		// alone.
		Task t = mix.taskReplaceDep(a, b);
		t.run();
		assertEquals(1, mix.getComposition().size());
		assertEquals(0.5, mix.getComposition().get(b), 1e-12);

		// Undo must bring back both entries with their own weights, not just move the key back.
		t.undo();
		assertEquals(0.3, mix.getComposition().get(a), 1e-12);
		assertEquals(0.2, mix.getComposition().get(b), 1e-12);

		// redo does not add the old weight twice
		t.run();
		assertEquals(0.5, mix.getComposition().get(b), 1e-12);
	}

	@Test
	public void replacingByANewComponentUndoLeavesNoZeroEntry() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		ExSpec c = new ExSpec("C", ExSpec.TYPE_PRIMITIVE);
		// C is not in the mixture, so the replacement moves A's 0.3 to a new key C.
		ExSpec mix = lumped(a, 0.3, null, 0);

		Task t = mix.taskReplaceDep(a, c);
		t.run();
		assertEquals(0.3, mix.getComposition().get(c), 1e-12);
		t.undo();
		// Undo removes C entirely rather than leaving it in the map with weight zero.
		assertFalse(mix.getComposition().containsKey(c));
		assertEquals(0.3, mix.getComposition().get(a), 1e-12);
	}

	@Test
	public void onlyNonLumpedSpeciesOrNothingMayReplaceAComponent() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		ExSpec other = new ExSpec("O", ExSpec.TYPE_PRIMITIVE);
		ExSpec mix = lumped(a, 1, null, 0);
		ExSpec otherMix = new ExSpec("M2", ExSpec.TYPE_LUMPED_VOLUME);
		// A null candidate is kept, as is the primitive O. The mixture M2, lumped by volume, is
		// removed, which leaves two.
		Set<IPyroObject> cands = new HashSet<>(Arrays.asList(other, otherMix, null));
		mix.removeInvalidReplacements((IPyroObject) a, cands);
		assertEquals(2, cands.size());
		assertTrue(cands.contains(other) && cands.contains(null));
	}

	@Test
	public void aCopyStaysTheBackgroundSpecies() {
		ExSpec bg = new ExSpec("BG", ExSpec.TYPE_LUMPED_MASS);
		bg.setIsBackgroundSpec(true);
		assertTrue(((ExSpec) bg.clone()).isBackgroundSpec());
	}

	@Test
	public void compareToOrdersBackgroundPredefinedPrimitiveThenLumped() {
		ExSpec lump = new ExSpec("L", ExSpec.TYPE_LUMPED_MASS);
		ExSpec bgLump = new ExSpec("BL", ExSpec.TYPE_LUMPED_MASS);
		bgLump.setIsBackgroundSpec(true);
		ExSpec prim = new ExSpec("P", ExSpec.TYPE_PRIMITIVE);
		ExSpec pre = new ExSpec("PRE", ExSpec.TYPE_PREDEFINED);
		ExSpec bgPrim = new ExSpec("BP", ExSpec.TYPE_PRIMITIVE);
		// Made a background species through a custom property rather than setIsBackgroundSpec, and
		// still sorted first.
		bgPrim.setCustomFDSProps(CustomFDSProps.get(Collections.singletonMap("BACKGROUND", ".TRUE.")));

		List<ExSpec> l = new ArrayList<>(Arrays.asList(lump, prim, bgLump, pre, bgPrim));
		l.sort(ExSpec::compareTo);
		// bgPrim comes first. bgLump, though a background species, sorts after the primitive P but
		// ahead of the plain lumped L.
		assertEquals(Arrays.asList(bgPrim, pre, prim, bgLump, lump), l);
	}
}
