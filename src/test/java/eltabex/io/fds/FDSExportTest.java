package eltabex.io.fds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroMod;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.WarningReport;

public class FDSExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured per test instance, because roundTrip moves the home.
	 */
	private final String d_home = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", d_home);
	}

	private static List<FDSParseRecord> records(String text) {
		return FDSGrammar.parse(text, null, new WarningReport<>(), FDS6Const.getRecordSpecs(false), "TAIL");
	}

	/** Imports the text from a file in the temporary folder, exports the model and returns the records written. */
	private List<FDSParseRecord> roundTrip(String text) throws Exception {
		// The home is moved only here, so the CHID test never touches it.
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroMod m = new PyroMod();
		File in = new File(tmp.getRoot(), "in.fds");
		Files.write(in.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// parseFile rather than parseBuffer, so files the input names, such as the texture,
		// resolve beside it.
		new FDS6Parser().parseFile(in.getPath(), m);
		File out = new File(tmp.getRoot(), "case.fds");
		new FDS6Renderer(m, new FDSRenderProps()).renderFile(out);
		return records(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** A value as a comparable text: numbers to 6 significant digits, arrays and lists element-wise. */
	private static String norm(Object v) {
		if (v instanceof FDSArray) v = ((FDSArray) v).asList();
		if (v instanceof List) return ((List<?>) v).stream().map(FDSExportTest::norm).collect(Collectors.joining(","));
		if (v instanceof UnitDouble) v = ((UnitDouble) v).getRawValue();
		// Six significant digits, so 0.1 and 1.E-1 both become "0.100000".
		if (v instanceof Number) return String.format("%.6g", ((Number) v).doubleValue());
		return String.valueOf(v);
	}

	/** Whether the written record holds each field of the read one, or leaves out a default. CHID follows the file name. */
	private static boolean matches(FDSParseRecord read, FDSParseRecord written) {
		if (!read.getType().equals(written.getType())) return false;
		for (Map.Entry<String, Object> e : read.getProperties().entrySet()) {
			String name = e.getKey();
			// CHID is written from the output file name case.fds, so it never matches the input's.
			if (name.equals("CHID")) continue;
			Object w = written.get(name, true);
			// A field that is missing in the written record counts as a mismatch.
			if (w == null || !norm(e.getValue()).equals(norm(w))) return false;
		}
		return true;
	}

	@Test
	public void sampleComesBackRecordByRecord() throws Exception {
		String text = new String(Files.readAllBytes(new File(getClass().getResource("sample.fds").toURI()).toPath()),
			StandardCharsets.UTF_8);
		// the sample's texture, beside the file read
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", tmp.newFile("brick.png"));
		List<FDSParseRecord> written = roundTrip(text);
		// What the import turns into other records: MULT copies, a GEOM solid into OBST blocks, MB
		// vents into one a mesh, INIT particles with DX into one a place, the hole driven by TIMER
		// into obstruction pieces; a species ramp is renamed after its species.
		List<String> transformed = Arrays.asList("MULT", "GEOM", "HOLE", "TAIL");
		List<String> missing = new ArrayList<>();
		for (FDSParseRecord r : records(text)) {
			if (transformed.contains(r.getType()) || r.contains("MULT_ID") || r.contains("MB") || r.contains("DX")
				|| "CP_RAMP".equals(r.getString("ID")) || "MY_GAS".equals(r.getString("ID"))
				|| "WALL2".equals(r.getString("ID"))) continue;
			if (written.stream().noneMatch(w -> matches(r, w))) missing.add(r.getText());
		}
		// Compared against an empty list, so a failure prints the text of every missing record.
		assertEquals(new ArrayList<String>(), missing);

		FDSParseRecord gas = written.stream().filter(w -> "MY_GAS".equals(w.getString("ID"))).findFirst().get();
		assertEquals("MY_GAS_RAMP_D", gas.getString("RAMP_D"));
		assertEquals(2, written.stream().filter(w -> "MY_GAS_RAMP_D".equals(w.getString("ID"))).count());
		assertEquals(3, written.stream().filter(w -> "ROWBOX".equals(w.getString("ID"))).count());
		assertTrue(written.stream().anyMatch(w -> w.getType().equals("OBST") && "TET".equals(w.getString("ID"))));
		// The export writes companion files beside the FDS file, named after it.
		assertTrue(new File(tmp.getRoot(), "case.ge1").isFile());
		assertTrue(new File(tmp.getRoot(), "case.ini").isFile());
		assertTrue(new File(tmp.getRoot(), "case.pyrogeom").isFile());
	}

	@Test
	public void speciesAreWrittenOnlyWhereFDSNeedsThem() throws Exception {
		List<FDSParseRecord> written = roundTrip("&REAC FUEL='PROPANE' /\n"
			+ "&SPEC ID='MIX', SPEC_ID='NITROGEN','CARBON DIOXIDE', VOLUME_FRACTION=0.5,0.5 /\n");
		List<String> specs = written.stream().filter(w -> w.getType().equals("SPEC")).map(w -> w.getString("ID"))
			.collect(Collectors.toList());
		// the simple reaction's fuel and the implicit AIR and PRODUCTS are FDS's own
		assertFalse(specs.contains("PROPANE"));
		assertFalse(specs.contains("AIR"));
		assertTrue(specs.contains("MIX"));
		// the components of a lumped species under AUTO are written as components only
		FDSParseRecord n2 = written.stream().filter(w -> "NITROGEN".equals(w.getString("ID"))).findFirst().get();
		assertTrue(n2.getBoolean("LUMPED_COMPONENT_ONLY"));
	}

	@Test
	public void controlDrivenHoleSplitsTheObstruction() throws Exception {
		List<FDSParseRecord> written = roundTrip("&MESH IJK=10,10,10, XB=0,1,0,1,0,1 /\n"
			+ "&DEVC ID='T', QUANTITY='TIME', XYZ=0.5,0.5,0.5, SETPOINT=10. /\n"
			+ "&OBST ID='WALL', XB=0.4,0.5,0,1,0,1 /\n"
			+ "&HOLE ID='DOOR', XB=0.3,0.6,0.4,0.6,0,0.8, DEVC_ID='T' /\n");
		List<FDSParseRecord> obsts = written.stream().filter(w -> w.getType().equals("OBST")).collect(Collectors.toList());
		// The opening is y 0.4 to 0.6 and z 0 to 0.8, inside the wall's full span, so what is left
		// of the wall is three boxes: one on each side and one above. The fourth piece fills the
		// opening and is driven by a control.
		assertEquals(4, obsts.size());
		List<FDSParseRecord> driven = obsts.stream().filter(o -> o.contains("CTRL_ID")).collect(Collectors.toList());
		assertEquals(1, driven.size());
		FDSParseRecord inv = written.stream().filter(w -> w.getType().equals("CTRL")
			&& w.getString("ID").equals(driven.get(0).getString("CTRL_ID"))).findFirst().get();
		assertEquals("T", inv.getString("INPUT_ID"));
		// The control starts true, so the piece filling the opening is there at the start.
		assertTrue(inv.getBoolean("INITIAL_STATE"));
	}

	@Test
	public void properCHIDDropsTheExtensionAndReplacesDotsAndBlanks() {
		// The folder and the .fds extension are dropped, and the blank and the dot become
		// underscores.
		assertEquals("my_case_v2", FDS6Renderer.getProperCHID("/some/dir/my case.v2.fds"));
		// A 40-character name is cut to 30.
		assertEquals("a".repeat(30), FDS6Renderer.getProperCHID("a".repeat(40) + ".fds"));
	}
}
