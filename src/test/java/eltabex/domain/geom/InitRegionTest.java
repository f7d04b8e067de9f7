/*
 * Checks how an initial region holds extra species fractions. Covers replacing or removing a
 * species through an undoable task, a zero fraction dropping the entry, and a switch between mass
 * and volume fractions keeping the raw numbers. Fractions are built with SIUS.newud and code 18,
 * the mass fraction unit.
 */
package eltabex.domain.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.unitsystem.SIUS;

import thunderheadeng.util.Task;

public class InitRegionTest {

	@Test
	public void replacingASpeciesMergesFractionsAndUndoRestores() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		ExSpec b = new ExSpec("B", ExSpec.TYPE_PRIMITIVE);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(a, SIUS.newud(0.1, 18));
		ir.setSpecFrac(b, SIUS.newud(0.2, 18));

		// B already holds 0.2, so A's 0.1 is added to it, leaving one entry of 0.3.
		Task t = ir.taskReplaceDep(a, b);
		t.run();
		assertEquals(1, ir.getExtraSpecies().size());
		assertEquals(0.3, ir.getExtraSpecies().get(b).getRawValue(), 1e-12);
		t.undo();
		assertEquals(0.1, ir.getExtraSpecies().get(a).getRawValue(), 1e-12);
		assertEquals(0.2, ir.getExtraSpecies().get(b).getRawValue(), 1e-12);
	}

	@Test
	public void removingTheLastSpeciesAndUndoRestores() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(a, SIUS.newud(0.1, 18));

		// Replacing by null removes the species, and undo must restore it with its fraction.
		Task t = ir.taskReplaceDep(a, null);
		t.run();
		assertTrue(ir.getExtraSpecies().isEmpty());
		t.undo();
		assertEquals(0.1, ir.getExtraSpecies().get(a).getRawValue(), 1e-12);

		// a zero fraction removes the species, and a fraction can be set again
		ir.setSpecFrac(a, SIUS.newud(0, 18));
		assertTrue(ir.getExtraSpecies().isEmpty());
		ir.setSpecFrac(a, SIUS.newud(0.2, 18));
		assertEquals(0.2, ir.getExtraSpecies().get(a).getRawValue(), 1e-12);
	}

	@Test
	public void switchingTheFractionTypeKeepsTheRawNumbers() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(a, SIUS.newud(0.25, 18));

		// Only the fraction type changes: 0.25 stays 0.25, but now carries the volume fraction
		// unit of the running application's unit system.
		ir.setExtraSpeciesType(InitRegion.SpecFractionType.VOLUME_FRACTION);
		assertEquals(InitRegion.SpecFractionType.VOLUME_FRACTION, ir.getExtraSpeciesType());
		assertEquals(0.25, ir.getExtraSpecies().get(a).getRawValue(), 0);
		assertEquals(EltaBex.getApp().getUnitSystem().getVolumeFractionUnit(), ir.getExtraSpecies().get(a).getUnit());
	}
}
