package eltabex.io.fds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDSNameMap;
import eltabex.io.fds.v6.renderers.GeomRenderer;
import eltabex.io.fds.v6.renderers.ObstructionRenderer;
import eltabex.io.fds.v6.renderers.PinConnectionRenderer;

import thunderheadeng.geometry.AABox;

/** The export of a GEOM box turned 45 degrees about z: as OBST blocks, and as GEOM with immersed boundary. */
public class ObstructionExportTest {

	private static final String MESH = "&MESH ID='M', IJK=10,10,4, XB=0,2,0,2,0,0.8 /\n";

	/** A 0.8 x 0.8 x 0.4 box, its corner i at x from bit 0, y from bit 1, z from bit 2, turned and moved to the mesh's middle. */
	private static final String GEOM = "&GEOM ID='BOX', SURF_ID='INERT', GAXIS=0,0,1, GROTATE=45, XYZ=1,1,0.2,\n"
		+ " VERTS=-0.4,-0.4,0, 0.4,-0.4,0, -0.4,0.4,0, 0.4,0.4,0, -0.4,-0.4,0.4, 0.4,-0.4,0.4, -0.4,0.4,0.4, 0.4,0.4,0.4,\n"
		+ " FACES=1,5,7,1, 1,7,3,1, 2,4,8,1, 2,8,6,1, 1,2,6,1, 1,6,5,1, 3,7,8,1, 3,8,4,1, 1,3,4,1, 1,4,2,1, 5,6,8,1, 5,8,7,1 /\n";

	private static PyroMod parse(String text) throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(text, m);
		return m;
	}

	private static FDSRasterization rasterization(PyroMod m) {
		return new FDSRasterization(m, m.getGridManager().flatten());
	}

	@Test
	public void turnedBoxIsWrittenAsBlocksInsideTheMesh() throws Exception {
		PyroMod m = parse(MESH + GEOM);
		List<Obstruction> obsts = m.getObstructions().flatten(Obstruction.class);
		FDSStringRenderer out = new FDSStringRenderer(new FDSRenderProps());
		ObstructionRenderer r = new ObstructionRenderer(rasterization(m), new PinConnectionRenderer(new FDSNameMap()));
		assertTrue(r.render(out, obsts));

		// the blocks read back as boxes inside the mesh, around the turned box's bounds
		List<Obstruction> blocks = parse(MESH + out).getObstructions().flatten(Obstruction.class);
		assertTrue(blocks.size() > 1);
		assertEquals(blocks.size(), r.getObstIxes().get(obsts.get(0)).size());
		AABox all = new AABox();
		for (Obstruction b : blocks) {
			AABox box = b.getBounds();
			assertTrue(box.min.x >= 0 && box.min.y >= 0 && box.min.z >= 0);
			assertTrue(box.max.x <= 2 && box.max.y <= 2 && box.max.z <= 0.8);
			all.add(box);
		}
		// the cells whose centres the turned box holds: it reaches 0.4 * sqrt(2) from (1, 1) along x and y, 0.2 to 0.6 up
		assertEquals(0.6, all.min.x, 1e-9);
		assertEquals(1.4, all.max.y, 1e-9);
		assertEquals(0.2, all.min.z, 1e-9);
		assertEquals(0.6, all.max.z, 1e-9);
	}

	@Test
	public void immersedBoundaryWritesGeomRecords() throws Exception {
		PyroMod m = parse(MESH + GEOM);
		m.setRastOptions(m.getRastOptions().setImmersedBoundary(true));
		FDSStringRenderer out = new FDSStringRenderer(new FDSRenderProps());
		GeomRenderer r = new GeomRenderer(rasterization(m), new PinConnectionRenderer(new FDSNameMap()));
		assertTrue(r.render(out, m.getObstructions().flatten(Obstruction.class)));

		String text = out.toString();
		assertTrue(text, text.startsWith("&GEOM"));
		assertTrue(text, text.contains("VERTS=") && text.contains("FACES=") && text.contains("SURF_ID='INERT'"));
		assertTrue(text, !text.contains("&OBST"));
		// and reads back as the same turned box
		Obstruction back = parse(MESH + text).getObstructions().flatten(Obstruction.class).get(0);
		assertEquals(12, back.getNumFaces());
		assertEquals(m.getObstructions().flatten(Obstruction.class).get(0).getBounds().max.x, back.getBounds().max.x, 1e-5);
	}
}
