/*
 * Parses an FDS case into a model, runs FlameConditionValidation over it and compares the names of
 * the objects it returns. Without a REAC record, five objects are flagged: the burner surface, the
 * surface whose material gives off propane, the obscuration and HRRPUV devices, and the
 * mixture-fraction slice. Adding a reaction clears all of them.
 */
package eltabex.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.v6.parsers.FDS6Parser;

public class FlameConditionValidationTest {

	/**
	 * A burner, a surface whose material gives off fuel, a plain wall, a smoke detector, devices
	 * and slices of quantities that need a reaction and of ones that don't.
	 */
	static final String CASE = "&MESH IJK=10,10,10 XB=0,1,0,1,0,1 /\n"
		+ "&MATL ID='FOAM' DENSITY=20. CONDUCTIVITY=0.05 SPECIFIC_HEAT=1. N_REACTIONS=1 A=1.E10 E=1.E5 SPEC_ID='PROPANE' NU_SPEC=1. /\n"
		+ "&MATL ID='GYPSUM' DENSITY=900. CONDUCTIVITY=0.5 SPECIFIC_HEAT=1. /\n"
		+ "&SURF ID='BURNER' HRRPUA=500. /\n"
		+ "&SURF ID='FOAM' MATL_ID='FOAM' THICKNESS=0.01 /\n"
		+ "&SURF ID='WALL' MATL_ID='GYPSUM' THICKNESS=0.01 /\n"
		+ "&DEVC ID='SD' QUANTITY='CHAMBER OBSCURATION' XYZ=0.5,0.5,0.9 /\n"
		+ "&DEVC ID='Q' QUANTITY='HRRPUV' XYZ=0.5,0.5,0.5 /\n"
		+ "&DEVC ID='T' QUANTITY='TEMPERATURE' XYZ=0.5,0.5,0.5 /\n"
		+ "&SLCF ID='MF' QUANTITY='MIXTURE FRACTION' PBY=0.5 /\n"
		+ "&SLCF ID='TS' QUANTITY='TEMPERATURE' PBY=0.5 /\n";

	/**
	 * A TreeSet makes the comparison ignore the validation's order and any duplicates. Each
	 * returned object is cast to INamed, which throws if an object is not named.
	 */
	private static Set<String> flagged(String text) throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(text, m);
		Set<String> names = new TreeSet<>();
		for (IPyroObject o : new FlameConditionValidation().validateModel(null, m)) names.add(((INamed) o).getName());
		return names;
	}

	@Test
	public void withoutReactionFlagsWhatNeedsOne() throws Exception {
		// WALL, T and TS are left out: gypsum gives off no fuel, and temperature needs no
		// reaction.
		assertEquals(new TreeSet<>(Set.of("BURNER", "FOAM", "SD", "Q", "MF")), flagged(CASE));
	}

	@Test
	public void withActiveReactionFlagsNothing() throws Exception {
		assertTrue(flagged(CASE + "&REAC FUEL='PROPANE' SOOT_YIELD=0.01 /\n").isEmpty());
	}
}
