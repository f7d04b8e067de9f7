/*
 * Loads FDS text and saved model files through DataStore, then checks what it exposes: a printed
 * summary, named geometry objects with their triangles and per-primitive properties, and surfaces.
 * The FDS case holds one mesh, two boxes, a hole cutting one of them, and a burner vent. Files are
 * read with PyroLoadOptions whose last flag decides whether disabled objects are included.
 * user.home points at a temporary folder.
 */
package eltabex.io.extloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroMod;
import eltabex.domain.geom.Obstruction;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroPrimProps;
import pyroloader.PyroLoadOptions;

public class DataStoreTest {

	/** A mesh, two obstructions, one of them cut by a hole, and a burner. */
	private static final String FDS = "&MESH ID='M1', IJK=10,10,10, XB=0,1,0,1,0,1 /\n"
		+ "&SURF ID='FIRE', RGB=255,0,0, HRRPUA=500. /\n"
		+ "&OBST ID='BOX', XB=0.2,0.4,0.2,0.4,0,0.2 /\n"
		+ "&OBST ID='OFF', XB=0.6,0.8,0.6,0.8,0,0.2 /\n"
		+ "&HOLE ID='CUT', XB=0.25,0.35,0.1,0.5,0.05,0.15 /\n"
		+ "&VENT ID='BURNER', XB=0.5,0.7,0.2,0.4,0,0, SURF_ID='FIRE' /\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	@Before
	public void setUp() {
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", d_home);
	}

	private static PyroLoadOptions options(boolean includeDisabled) {
		return new PyroLoadOptions("test", null, null, true, includeDisabled);
	}

	private static Map<String, IPyroGeomSrc> geomObjs(DataStore store) {
		// A LinkedHashMap keeps the order DataStore returns, which the tests compare. A later
		// object with the same name would replace an earlier one.
		Map<String, IPyroGeomSrc> out = new LinkedHashMap<>();
		for (IPyroGeomSrc g : store.getGeomObjs()) out.put(g.getName(), g);
		return out;
	}

	@Test
	public void fdsFileShowsItsSummaryAndGeometry() throws Exception {
		File f = tmp.newFile("case.fds");
		Files.write(f.toPath(), FDS.getBytes(StandardCharsets.UTF_8));
		DataStore store = new DataStore();
		store.readFDS(f.getPath(), options(false));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.printSummary(new PrintStream(out, true));
		// Splitting on \R, any line break, lets the comparison hold whatever line separator
		// PrintStream uses.
		assertEquals(Arrays.asList("Num Grids: 1", "Num Generic: 0", "Num Vents: 1", "Num Obstructions: 2", "Num Holes: 1"),
			Arrays.asList(out.toString().split("\\R")));

		Map<String, IPyroGeomSrc> objs = geomObjs(store);
		assertEquals(Arrays.asList("M1", "BOX", "OFF", "CUT", "BURNER"), new ArrayList<>(objs.keySet()));
		// Twelve triangles means six faces of two triangles each, for the mesh box and the uncut
		// OFF box alike.
		assertEquals(12, objs.get("M1").getGeom().getTriangles().length / 3);
		assertEquals(12, objs.get("OFF").getGeom().getTriangles().length / 3);
		// the hole cuts the box through: the pieces left have more faces than the box
		assertTrue(objs.get("BOX").getGeom().getTriangles().length / 3 > 12);
		IPyroGeom burner = objs.get("BURNER").getGeom();
		// The flat burner is one rectangle: two triangles sharing four points.
		assertEquals(2, burner.getTrianglePrims().length);
		assertEquals(4, burner.getPoints().length);
		IPyroPrimProps props = objs.get("BURNER").getProps(burner.getTrianglePrims()[0]);
		// RGB 255,0,0 from the FIRE surface gives Color.RED, and the burner has no texture.
		assertEquals(Color.RED, props.getColor());
		assertNull(props.getTexture());
		assertTrue(store.getSurfaces().stream().anyMatch(s -> s.getName().equals("FIRE") && s.getColor().equals(Color.RED)));
	}

	/** The working folder stays the project's: a texture named beside the FDS file is read, and copied at export. */
	@Test
	public void textureBesideTheFdsFileIsReadAndExported() throws Exception {
		File f = tmp.newFile("case.fds");
		// Swaps the FIRE surface's colour for a texture file name given relative to the FDS file.
		Files.write(f.toPath(), FDS.replace("RGB=255,0,0,", "TEXTURE_MAP='brick.png',").getBytes(StandardCharsets.UTF_8));
		// A 2 by 2 image is written where the FDS file names it, so the loader has pixel data to
		// read.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "brick.png"));
		DataStore store = new DataStore();
		store.readFDS(f.getPath(), options(false));

		IPyroGeom burner = geomObjs(store).get("BURNER").getGeom();
		assertNotNull(geomObjs(store).get("BURNER").getProps(burner.getTrianglePrims()[0]).getTexture().data);
		File out = tmp.newFolder("export");
		new FDS6Renderer(store.getModel(), new FDSRenderProps()).renderFile(new File(out, "case.fds"));
		// Rendering into another folder copies the texture next to the new FDS file.
		assertTrue(new File(out, "brick.png").isFile());
	}

	@Test
	public void modelFileShowsDisabledObjectsOnlyWhenAsked() throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(FDS, m);
		((Obstruction) m.getObstructions().get("OFF")).setEnabled(false);
		File f = tmp.newFile("case.ebx");
		m.save(f);

		List<String> names = new ArrayList<>();
		// Reads the same file twice, first without and then with disabled objects.
		for (boolean all : new boolean[] { false, true }) {
			DataStore store = new DataStore();
			store.readEltaBex(f.getPath(), options(all));
			names.add(String.join(",", geomObjs(store).keySet()));
		}
		assertEquals(Arrays.asList("M1,BOX,CUT,BURNER", "M1,BOX,OFF,CUT,BURNER"), names);
	}
}
