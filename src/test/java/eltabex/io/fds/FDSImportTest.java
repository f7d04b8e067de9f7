/*
 * Tests the FDS 6 import by parsing input text, or the sample file, into a new model and then
 * checking what the model holds. Every test builds its own PyroMod, so no model state carries over
 * from one test to the next. The two parse helpers differ only in what they hand back: the filled
 * model, or the parse result with its warning report and unparsed records. The checks cover the
 * sample's object counts, fuel atoms from a formula, stoichiometry, duplicate IDs, lumped species,
 * INIT regions, GEOM surfaces and fields the import does not support.
 */
package eltabex.io.fds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.controls.Control;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.reaction.Reaction;
import eltabex.io.fds.v6.parsers.FDS6Parser;

import thunderheadeng.geometry.AABox;

public class FDSImportTest {

	/**
	 * Creates the model itself and returns it, dropping the parse result and its warnings.
	 */
	private static PyroMod parse(String text) throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(text, m);
		return m;
	}

	/**
	 * Fills a model the caller made and returns the parse result, for tests that read both the
	 * model and the warnings or unparsed records.
	 */
	private static FDSParseResult parse(String text, PyroMod m) throws Exception {
		return new FDS6Parser().parseBuffer(text, m);
	}

	@Test
	public void importsEachRecordTypeOfTheSample() throws Exception {
		File f = new File(getClass().getResource("sample.fds").toURI());
		PyroMod m = new PyroMod();
		FDSParseResult res = new FDS6Parser().parseFile(f.getPath(), m);

		// These counts match what sample.fds holds, so editing the sample means updating the
		// expected numbers here.
		assertEquals(2, m.getGridManager().flatten().size());
		assertNotNull(m.getExSpecList().get("MY_GAS"));
		assertEquals(1, m.getReactions().getActiveReactions().size());
		assertNotNull(m.getSurfaceMgr().get("BURNER"));
		assertEquals(1, m.getMaterialMgr().flatten().size());
		assertEquals(1, m.getPartList().flatten().size());
		assertEquals(3, m.getDevices().flatten().size());
		assertEquals(1, m.getBridges().flatten(Control.class).size());
		// the hole is driven by TIMER through the bridge of TIMER
		Hole door = (Hole) m.getObstructions().get("DOOR");
		// The test follows the first connected source at each step: the hole's input pin leads to
		// a bridge, and the bridge's input pin leads to the device.
		ControlBridge bridge = (ControlBridge) door.getInputPin().getConnectedSources().iterator().next();
		assertSame(m.getDevices().get("TIMER"), bridge.getInputPin().getConnectedSources().iterator().next());
		assertEquals(1, m.getHeatLinkModels().flatten().size());
		assertEquals(1, m.getSprinklerLinkModels().flatten().size());
		assertEquals(3, m.getHvacList().flatten().size());
		// BLOCK, three ROWBOX copies, WALL2, TET
		assertEquals(6, m.getObstructions().flatten(Obstruction.class).size());
		assertEquals(1, m.getObstructions().flatten(InitRegion.class).size());
		assertEquals(3, m.getObstructions().flatten(PartCloud.class).size());
		assertEquals(1, m.getProfList().flatten().size());
		assertEquals(1, m.getIsofList().flatten().size());
		assertEquals(1, m.getSlcfList().flatten().size());
		assertEquals(1, m.getSlcf3dList().flatten().size());
		assertEquals(1, m.getZoneMgr().flatten().size());
		// assertSame checks that MISC's default surface is the WALL surface object itself, not an
		// equal copy of it.
		assertSame(m.getSurfaceMgr().get("WALL"), m.getSimParams().getMisc().getSurfDefault());

		// the unknown record is kept as it stood, and nothing after TAIL is read
		assertTrue(m.getUnprocessedRecords().contains("&CLOCK ID='UNKNOWN_TYPE', X=1 /  kept as it is"));
		assertNull(m.getObstructions().get("AFTER_TAIL"));
		// The unsupported CLOCK type also raises a warning that names it, besides being kept as
		// text.
		assertTrue(res.warningReport.prepareReport().contains("CLOCK records are not yet supported."));
	}

	@Test
	public void formulaGivesTheFuelComposition() throws Exception {
		PyroMod m = parse("&REAC FUEL='MYFUEL', FORMULA='C3H8O2N' /");
		Reaction r = m.getReactions().flatten().get(0);
		// For C3H8O2N, C gives 3, H 8, O 2 and N 1, since an element with no digit counts once; a
		// delta of 0 demands exact values.
		assertEquals(3, r.getC(), 0);
		assertEquals(8, r.getH(), 0);
		assertEquals(2, r.getO(), 0);
		assertEquals(1, r.getN(), 0);
		assertEquals("MYFUEL", r.getFuel().getName());
		assertEquals(ExSpec.TYPE_REAC_FUEL, r.getFuel().getType());
		// a repeated element adds up
		r = parse("&REAC FUEL='MYFUEL', FORMULA='CH3CH2OH' /").getReactions().flatten().get(0);
		// For CH3CH2OH, carbon adds up to 1+1=2 and hydrogen to 3+2+1=6.
		assertEquals(2, r.getC(), 0);
		assertEquals(6, r.getH(), 0);
	}

	@Test
	public void complexStoichiometryDropsUnknownSpeciesAndSumsRepeatedOnes() throws Exception {
		// PROPANE appears twice, so -0.5 + -0.5 gives -1. OXYGEN gives -5. NOSUCH has no NU value
		// (four IDs, three values) and is not a known species, which leaves two entries.
		PyroMod m = parse("&REAC FUEL='PROPANE', SPEC_ID_NU='PROPANE','OXYGEN','PROPANE','NOSUCH', NU=-0.5,-5,-0.5 /");
		Map<ExSpec, Double> nu = m.getReactions().flatten().get(0).getComplexStoichiometry();
		assertEquals(2, nu.size());
		assertEquals(-1.0, nu.get(m.getExSpecList().get("PROPANE")), 0);
		assertEquals(-5.0, nu.get(m.getExSpecList().get("OXYGEN")), 0);
	}

	@Test
	public void duplicateSpeciesIdIsKeptAsAdditionalRecord() throws Exception {
		PyroMod m = new PyroMod();
		FDSParseResult res = parse("&SPEC ID='GAS1', MW=20. /\n&SPEC ID='GAS1', MW=40. /\n", m);
		// The first GAS1 keeps MW 20; the text of the second record goes to the unprocessed
		// records.
		assertEquals(20, m.getExSpecList().get("GAS1").getMolecularWeight().getRawValue(), 0);
		assertTrue(m.getUnprocessedRecords().contains("MW=40."));
		assertTrue(res.warningReport.prepareReport().contains("Duplicate ID"));
	}

	@Test
	public void lumpedCompositionsFromFractionsOrASingleComponent() throws Exception {
		// M takes mass fractions, so B gets 0.75. V takes volume fractions with NITROGEN, which
		// the text never defines. S and P each name a single component.
		PyroMod m = parse("&SPEC ID='A', MW=20. /\n&SPEC ID='B', MW=40. /\n"
			+ "&SPEC ID='M', SPEC_ID='A','B', MASS_FRACTION=0.25,0.75 /\n"
			+ "&SPEC ID='V', SPEC_ID='A','NITROGEN', VOLUME_FRACTION=0.5,0.5 /\n"
			+ "&SPEC ID='S', SPEC_ID='B' /\n&SPEC ID='P', SPEC_ID='PROPANE' /\n");
		ExSpec mass = m.getExSpecList().get("M");
		assertEquals(ExSpec.TYPE_LUMPED_MASS, mass.getType());
		assertEquals(0.75, mass.getComposition().get(m.getExSpecList().get("B")), 0);
		ExSpec vol = m.getExSpecList().get("V");
		assertEquals(ExSpec.TYPE_LUMPED_VOLUME, vol.getType());
		// a predefined component not in the file is added to the model
		assertNotNull(m.getExSpecList().get("NITROGEN"));
		assertEquals(2, vol.getComposition().size());
		ExSpec single = m.getExSpecList().get("S");
		assertEquals(ExSpec.TYPE_LUMPED_MASS, single.getType());
		assertEquals(1.0, single.getComposition().get(m.getExSpecList().get("B")), 0);
		// a single predefined component is added too
		ExSpec propane = m.getExSpecList().get("PROPANE");
		assertNotNull(propane);
		assertEquals(1.0, m.getExSpecList().get("P").getComposition().get(propane), 0);
	}

	@Test
	public void initWithoutXBSpansTheMeshes() throws Exception {
		// Together the meshes span x 0..3, y 0..1 and z -1..1; the INIT box must equal that union
		// exactly.
		PyroMod m = parse("&MESH IJK=2,2,2, XB=0,1,0,1,0,1 /\n&MESH IJK=2,2,2, XB=1,3,0,1,-1,1 /\n"
			+ "&INIT TEMPERATURE=50. /\n");
		InitRegion ir = m.getObstructions().flatten(InitRegion.class).get(0);
		AABox all = new AABox();
		for (Grid g : m.getGridManager().flatten()) all.add(g.getBounds());
		assertEquals(all.min, ir.getBoxGeom().min);
		assertEquals(all.max, ir.getBoxGeom().max);
		assertEquals(50, ir.getTemperature().getRawValue(), 0);
	}

	@Test
	public void initReadsIndexedSpeciesAndFraction() throws Exception {
		// Uses the indexed form SPEC_ID(1) and MASS_FRACTION(1), and a species name that contains
		// a blank.
		PyroMod m = parse("&SPEC ID='MY GAS', MW=44 /\n"
			+ "&INIT ID='GASSY', XB=2,3,0,1,0,1, SPEC_ID(1)='MY GAS', MASS_FRACTION(1)=0.1 /\n");
		InitRegion ir = (InitRegion) m.getObstructions().get("GASSY");
		assertEquals(InitRegion.SpecFractionType.MASS_FRACTION, ir.getExtraSpeciesType());
		assertEquals(0.1, ir.getExtraSpecies().get(m.getExSpecList().get("MY GAS")).getRawValue(), 0);
	}

	@Test
	public void initParticlesAtXYZWithDXMakeOneCloudEach() throws Exception {
		// N_PARTICLES=3 with DX at one XYZ gives three clouds, one per particle place.
		PyroMod m = parse("&PART ID='P' /\n&INIT PART_ID='P', XYZ=1,2,3, N_PARTICLES=3, DX=0.5 /\n");
		List<PartCloud> clouds = m.getObstructions().flatten(PartCloud.class);
		assertEquals(3, clouds.size());
	}

	@Test
	public void geomFacesTakeTheirSurfaceByIndexAndGeomIdsJoinComponents() throws Exception {
		// Each face lists three vertex indices followed by a surface index. C is COMPONENT_ONLY,
		// so it gets no obstruction of its own, and ALL takes in its faces through GEOM_IDS.
		PyroMod m = parse("&SURF ID='S1' /\n&SURF ID='S2' /\n"
			+ "&GEOM ID='C', SURF_ID='S1','S2', VERTS=0,0,0, 1,0,0, 0,1,0, 0,0,1, FACES=1,2,3,2, 1,2,4,0, COMPONENT_ONLY=.TRUE. /\n"
			+ "&GEOM ID='ALL', GEOM_IDS='C' /\n");
		assertNull(m.getObstructions().get("C"));
		Obstruction all = (Obstruction) m.getObstructions().get("ALL");
		assertEquals(2, all.getSurfaces().length);
		// The first surface is expected to be S2, which matches the first face's surface index 2.
		assertSame(m.getSurfaceMgr().get("S2"), all.getSurfaces()[0]);
	}

	@Test
	public void unsupportedFieldGoesToCustomPropsWithAWarning() throws Exception {
		PyroMod m = new PyroMod();
		// CHECK_ATOM_BALANCE is unsupported: its raw text is kept in the custom props and a
		// warning is raised, yet the record still counts as parsed.
		FDSParseResult res = parse("&REAC FUEL='PROPANE', CHECK_ATOM_BALANCE=.FALSE. /", m);
		Reaction r = m.getReactions().flatten().get(0);
		Map<String, String> props = r.getCustomFDSProps().getProps();
		assertEquals(".FALSE.", props.get("CHECK_ATOM_BALANCE"));
		String report = res.warningReport.prepareReport();
		assertTrue(report, report.contains("These fields are not yet supported: CHECK_ATOM_BALANCE"));
		assertTrue(report.contains("Additional Fields"));
		// No unparsed records remain, because the unsupported field does not reject the whole REAC
		// record.
		assertFalse(res.unparsedRecords.iterator().hasNext());
	}
}
