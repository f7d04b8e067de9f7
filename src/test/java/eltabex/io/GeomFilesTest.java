/*
 * Parses a small FDS case, writes it out as GE1 and pyrogeom geometry files, and reads the text
 * back to check counts, appearance lines and face geometry. The GE1 checks split each face line
 * into four corner points followed by an appearance index. They then check that no face lies on
 * the face the two meshes share or in the open door, and that faces point outward, using a
 * cross-product sum. The pyrogeom check finds each object by its header line and sums the areas of
 * the triangles listed after it.
 */
package eltabex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.Vent;
import eltabex.io.fds.v6.parsers.FDS6Parser;

import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.geom.MatChannel;

public class GeomFilesTest {

	/** Two meshes side by side, a textured box, an open door and a burner on the ceiling. */
	private static final String FDS = "&MESH ID='M1', IJK=4,4,4, XB=0,1,0,1,0,1 /\n"
		+ "&MESH ID='M2', IJK=4,4,4, XB=1,2,0,1,0,1 /\n"
		+ "&SURF ID='WALL', RGB=200,200,200 /\n"
		+ "&SURF ID='WOOD', RGB=150,100,50, TEXTURE_MAP='wood.png', TEXTURE_WIDTH=0.5, TEXTURE_HEIGHT=0.5 /\n"
		+ "&SURF ID='FIRE', RGB=255,0,0, HRRPUA=100. /\n"
		+ "&MISC SURF_DEFAULT='WALL' /\n"
		+ "&OBST ID='BOX', XB=0.2,0.4,0.2,0.4,0,0.2, SURF_ID='WOOD' /\n"
		+ "&VENT ID='DOOR', XB=0,0,0.2,0.6,0,0.5, SURF_ID='OPEN' /\n"
		+ "&VENT ID='BURNER', XB=1.2,1.4,0.2,0.4,1,1, SURF_ID='FIRE' /\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	private PyroMod d_model;

	@Before
	public void setUp() throws Exception {
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		// Mesh bounds output is turned on, so the mesh walls are written as faces.
		PyroPrefs.set(PyroPrefs.RESULTS_MESHBOUNDS, true);
		d_model = new PyroMod();
		new FDS6Parser().parseBuffer(FDS, d_model);
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", d_home);
	}

	@Test
	public void ge1LeavesOutTheSharedMeshFaceAndTheOpenVent() throws Exception {
		File f = tmp.newFile("m.ge1");
		assertTrue(GE1File.writeFile(f.getPath(), d_model, Collections.emptyMap()));
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("[APPEARANCE]", lines.get(0));
		// the mesh walls (one-sided), the textured box, the burner: three lines each
		assertEquals("3", lines.get(1));
		// Each appearance takes three lines starting at index 2, with its values on the second
		// line: WALL's at 3, and WOOD's at 6 with the texture name after it. The burner's
		// appearance ends at 10, just before [FACES].
		assertEquals("0 200 200 200 0.000000, 0.000000 1.000000 0.000000 0 0 0 1", lines.get(3));
		assertEquals("1 150 100 50 0.500000, 0.500000 1.000000 0.000000 0 0 0 0", lines.get(6));
		assertEquals("wood.png", lines.get(7));
		assertEquals("[FACES]", lines.get(11));
		// mesh walls: M1 7 (its x-min side in 3 around the door), M2 8 (its top in 4 around the
		// burner); the box 6; the burner 1
		assertEquals("22", lines.get(12));
		int boxFaces = 0;
		// Each face line holds twelve coordinates, four corners of x y z, and then the appearance
		// index at position 12.
		for (String l : lines.subList(13, lines.size())) {
			double[] v = Arrays.stream(l.trim().split(" +")).mapToDouble(Double::parseDouble).toArray();
			boolean allX1 = true, inDoor = true;
			for (int p = 0; p < 4; p++) {
				// A face with every corner at x=1 would lie on the shared mesh face. A face with
				// every corner at x=0, y in 0.2..0.6 and z up to 0.5 would cover the open door
				// vent.
				allX1 &= v[3 * p] == 1;
				inDoor &= v[3 * p] == 0 && v[3 * p + 1] >= 0.2 && v[3 * p + 1] <= 0.6 && v[3 * p + 2] <= 0.5;
			}
			assertFalse(l, allX1 || inDoor);
			if (v[12] == 1) boxFaces++;
			// wound outward: from the box's centre, or from the meshes' (the burner lies flat)
			double[] c = v[12] == 1 ? new double[] { 0.3, 0.3, 0.1 } : new double[] { 1, 0.5, 0.5 };
			double out = 0;
			for (int i = 0; i < 3; i++) {
				int j = (i + 1) % 3, k = (i + 2) % 3;
				double n = (v[3 + j] - v[j]) * (v[6 + k] - v[k]) - (v[3 + k] - v[k]) * (v[6 + j] - v[j]);
				// This sums the normal of corners 0, 1 and 2, dotted with the vector from the
				// centre to the midpoint of corners 0 and 2; it is positive when the winding
				// points away from the centre. Example: the box's bottom lies at z=0 and its
				// centre at z=0.1, so the centre-to-face z part is -0.1, and an outward (downward)
				// normal makes the product positive.
				out += n * ((v[i] + v[6 + i]) / 2 - c[i]);
			}
			assertTrue(l, v[12] == 2 || out > 0);
		}
		assertEquals(6, boxFaces);

		// a pooled image takes its simulation name
		IImage img = d_model.getSurfaceMgr().get("WOOD").getAppearance().getAttributes().getTexture(MatChannel.DIFFUSE).image;
		// The return value is not checked here; only the texture line at index 7 is.
		GE1File.writeFile(f.getPath(), d_model, Collections.singletonMap(img, "tex_1.png"));
		assertEquals("tex_1.png", Files.readAllLines(f.toPath()).get(7));
	}

	@Test
	public void ge1CutsTheDoorOutOfTheWall() throws Exception {
		PyroMod model = new PyroMod();
		// The partition is 0.2 m thick, 4 m long and 2.4 m high. The hole runs through its full
		// thickness from y 1.5 to 2.5 and z 0 to 2.0, leaving wall on both sides and 0.4 m above.
		new FDS6Parser().parseBuffer("&OBST ID='PARTITION', XB=3.9,4.1,0,4,0,2.4 /\n"
			+ "&HOLE ID='DOOR', XB=3.8,4.2,1.5,2.5,0,2.0 /\n", model);
		File f = tmp.newFile("door.ge1");
		assertTrue(GE1File.writeFile(f.getPath(), model, Collections.emptyMap()));
		List<String> lines = Files.readAllLines(f.toPath());
		// Skips the [FACES] header and the count line after it.
		List<String> faces = lines.subList(lines.indexOf("[FACES]") + 2, lines.size());
		// the wall beside and above the door: three boxes
		assertEquals(18, faces.size());
		for (String l : faces) {
			double[] v = Arrays.stream(l.trim().split(" +")).mapToDouble(Double::parseDouble).toArray();
			// no face centred in the opening
			double y = (v[1] + v[4] + v[7] + v[10]) / 4, z = (v[2] + v[5] + v[8] + v[11]) / 4;
			assertFalse(l, y > 1.5 && y < 2.5 && z < 2);
		}
	}

	@Test
	public void pyrogeomHoldsTheObstructionAndTheVentWithTheirTags() throws Exception {
		Obstruction box = (Obstruction) d_model.getObstructions().get("BOX");
		Vent burner = (Vent) d_model.getObstructions().get("BURNER");
		List<IPyroObject> objs = new ArrayList<>(d_model.getGridManager().flatten());
		objs.addAll(d_model.getObstructions().flatten());
		// The box gets two tags and the burner one. In the expected TAGS lines the count comes
		// first, then the tags.
		assertTrue(PyroGeomFile.write(tmp.getRoot(), "m.pyrogeom", d_model, objs, true,
			Collections.<IObstruction, List<Integer>>singletonMap(box, Arrays.asList(1, 2)),
			Collections.singletonMap(burner, 7), false, h -> true));
		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "m.pyrogeom").toPath());
		int b = lines.indexOf("OBJECT FDS_OBST \"BOX\"");
		assertEquals("TAGS 2 1 2", lines.get(b + 1));
		// the box's six faces, 0.2 m square
		assertEquals(0.24, area(lines, b), 1e-9);
		int v = lines.indexOf("OBJECT FDS_VENT \"BURNER\"");
		assertEquals("TAGS 1 7", lines.get(v + 1));
		// The burner is a single 0.2 m square, 0.2 × 0.2 = 0.04, while the box's six such faces
		// give 6 × 0.04 = 0.24.
		assertEquals(0.04, area(lines, v), 1e-9);
		assertTrue(lines.contains("OBJECT FDS_MESH \"M1\""));
		// The open DOOR vent is not written, even though it is in the object list.
		assertEquals(-1, lines.indexOf("OBJECT FDS_VENT \"DOOR\""));

		// nothing to write: no file
		assertFalse(PyroGeomFile.write(tmp.getRoot(), "e.pyrogeom", d_model, Collections.emptyList(), true,
			Collections.emptyMap(), Collections.emptyMap(), false, h -> true));
		assertFalse(new File(tmp.getRoot(), "e.pyrogeom").exists());
	}

	/** The summed area of the triangles of the object whose line is at the index. */
	private static double area(List<String> lines, int obj) {
		// The TAGS line is expected right after the header, then a line whose second word is the
		// triangle count, then one line of nine coordinates per triangle.
		double a = 0;
		for (String l : lines.subList(obj + 3, obj + 3 + Integer.parseInt(lines.get(obj + 2).split(" ")[1]))) {
			double[] v = Arrays.stream(l.trim().split(" +")).mapToDouble(Double::parseDouble).toArray();
			double[] n = new double[3];
			for (int i = 0; i < 3; i++) {
				int j = (i + 1) % 3, k = (i + 2) % 3;
				// The cross product of the two edges from the first point; half its length is the
				// triangle's area. For example, a 0.2 m square split in two gives 0.02 per half.
				n[i] = (v[3 + j] - v[j]) * (v[6 + k] - v[k]) - (v[3 + k] - v[k]) * (v[6 + j] - v[j]);
			}
			a += Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]) / 2;
		}
		return a;
	}
}
