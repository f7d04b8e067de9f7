package eltabex.domain.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Collections;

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

		Task t = ir.taskReplaceDep(a, b);
		t.run();
		assertEquals(1, ir.getExtraSpecies().size());
		assertEquals(0.3, ir.getExtraSpecies().get(b).getRawValue(), 1e-12);
		t.undo();
		assertEquals(0.1, ir.getExtraSpecies().get(a).getRawValue(), 1e-12);
		assertEquals(0.2, ir.getExtraSpecies().get(b).getRawValue(), 1e-12);
	}

	@Test
	public void removingTheLastSpeciesReturnsTheEmptyMarker() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(a, SIUS.newud(0.1, 18));

		Task t = ir.taskReplaceDep(a, null);
		t.run();
		assertSame(Collections.EMPTY_MAP, getFractions(ir));
		t.undo();
		assertEquals(0.1, ir.getExtraSpecies().get(a).getRawValue(), 1e-12);
		assertFalse(getFractions(ir) == Collections.EMPTY_MAP);

		// a zero fraction removes the species, and the marker returns
		ir.setSpecFrac(a, SIUS.newud(0, 18));
		assertSame(Collections.EMPTY_MAP, getFractions(ir));
	}

	@Test
	public void switchingTheFractionTypeKeepsTheRawNumbers() {
		ExSpec a = new ExSpec("A", ExSpec.TYPE_PRIMITIVE);
		InitRegion ir = new InitRegion();
		ir.setSpecFrac(a, SIUS.newud(0.25, 18));

		ir.setExtraSpeciesType(InitRegion.SpecFractionType.VOLUME_FRACTION);
		assertEquals(InitRegion.SpecFractionType.VOLUME_FRACTION, ir.getExtraSpeciesType());
		assertEquals(0.25, ir.getExtraSpecies().get(a).getRawValue(), 0);
		assertEquals(EltaBex.getApp().getUnitSystem().getVolumeFractionUnit(), ir.getExtraSpecies().get(a).getUnit());
	}

	private static Object getFractions(InitRegion ir) {
		try {
			java.lang.reflect.Field f = InitRegion.class.getDeclaredField("d_specMassFrac");
			f.setAccessible(true);
			return f.get(ir);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
