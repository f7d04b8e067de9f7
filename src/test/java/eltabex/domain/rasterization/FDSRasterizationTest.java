/*
 * Rasterizes a box turned 45 degrees onto one mesh. Checks that the blocks cover exactly the cells
 * whose centres lie inside the box, both with merged blocks and with one block per cell, and which
 * surface each block face carries. The helpers rasterize, cells and insideCells share one cell
 * numbering: i and j count 0.2 m cells from x or y = -1, and k counts from z = 0. A last test
 * checks that equal rasterization options hash as one key.
 */
package eltabex.domain.rasterization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.util.Pair;

/** A unit box turned 45 degrees about z, rasterized on a 10 x 10 x 2 mesh of 0.2 m cells. */
public class FDSRasterizationTest {

	/**
	 * The surfaces are fields so the tests can check by identity which one a block face carries.
	 */
	private final Surface d_side = new Surface("SIDE");

	private final Surface d_top = new Surface("TOP");

	/** Rasterizes the turned box, its two top triangles TOP and the rest SIDE. */
	private FDSObjectRasterization rasterize(boolean largeBlocks) {
		PyroMod model = new PyroMod();
		// Only the second flag, large blocks, varies between runs; the other options are the same
		// every time.
		model.setRastOptions(new RasterizationOptions(false, largeBlocks, true, true, false, false, true, false));
		// A mesh of 2 x 2 x 0.4 m split 10 x 10 x 2 gives cells of 0.2 m on every side.
		Grid mesh = new Grid("MESH", new AABox(new Point3d(-1, -1, 0), new Point3d(1, 1, 0.4)), new int[] { 10, 10, 2 });
		AABoxGeom box = new AABoxGeom(new Point3d(-0.5, -0.5, 0), new Point3d(0.5, 0.5, 0.4), 0);
		Surface[] surfs = new Surface[12];
		// Surfaces are given per triangle: twelve for the six faces of the box.
		for (int t = 0; t < 12; t++) surfs[t] = t >= 10 ? d_top : d_side;
		// Turning the square about z by pi/4 makes a diamond that reaches 0.5 sqrt(2), about 0.707
		// m, along each axis.
		Obstruction obst = new Obstruction("DIAMOND", GeomNodeUtil.newNode(TransformUtil.rotate(0, 0, 1, Math.PI / 4),
			box, Elements.NONE, Collections.emptyList()), surfs);
		FDSRasterization rast = new FDSRasterization(model, Collections.singleton(mesh));
		assertTrue(rast.shouldRasterize(obst));
		return rast.rasterize(obst);
	}

	/** The cells (i, j, k) the blocks cover, each at most once. */
	private static Set<String> cells(FDSObjectRasterization r) {
		Set<String> out = new HashSet<>();
		for (Pair<AABoxGeom, FaceProps[]> p : r.geoms) {
			// Block bounds lie on cell edges, so min + 0.1 is the first cell centre and each step
			// of 0.2 reaches the next one.
			for (double x = p.v1.min.x + 0.1; x < p.v1.max.x; x += 0.2) {
				for (double y = p.v1.min.y + 0.1; y < p.v1.max.y; y += 0.2) {
					for (double z = p.v1.min.z + 0.1; z < p.v1.max.z; z += 0.2) {
						// Index from centre: x = -0.9 gives 0 and x = 0.9 gives 9; z = 0.1 gives 0
						// and z = 0.3 gives 1. A failed add means two blocks overlap.
						assertTrue(out.add(Math.round((x + 0.9) / 0.2) + "," + Math.round((y + 0.9) / 0.2)
							+ "," + Math.round((z - 0.1) / 0.2)));
					}
				}
			}
		}
		return out;
	}

	/** The cells whose centres are inside the turned box: |x| + |y| < 0.5 sqrt(2). */
	private static Set<String> insideCells() {
		Set<String> out = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				// The centre of cell i is at -0.9 + 0.2 i. For example, i = 4 and j = 6 give
				// |-0.1| + |0.3| = 0.4 < 0.707, which is inside.
				if (Math.abs(-0.9 + 0.2 * i) + Math.abs(-0.9 + 0.2 * j) < 0.5 * Math.sqrt(2)) {
					out.add(i + "," + j + ",0");
					out.add(i + "," + j + ",1");
				}
			}
		}
		return out;
	}

	@Test
	public void largeBlocksCoverTheInsideCells() {
		FDSObjectRasterization r = rasterize(true);
		// Per layer: one (0.1, 0.1) pattern of 4 cells, two patterns (0.1, 0.3) and (0.1, 0.5) of
		// 8 each, and (0.3, 0.3) of 4, which makes 24. Two layers give 48.
		assertEquals(48, insideCells().size());
		assertEquals(insideCells(), cells(r));
		// the diamond's columns: x -0.1..0.1 from y -0.5 to 0.5, x -0.3 and 0.3 over y -0.3..0.3,
		// x -0.5 and 0.5 over y -0.1..0.1, each the full height
		assertEquals(5, r.geoms.length);
		for (Pair<AABoxGeom, FaceProps[]> p : r.geoms) {
			assertEquals(0, p.v1.min.z, 1e-12);
			assertEquals(0.4, p.v1.max.z, 1e-12);
			// Each block has six face property sets. Faces 0, 3 and 4 must carry SIDE and face 5
			// TOP; faces 1 and 2 are not checked.
			assertEquals(6, p.v2.length);
			assertSame(d_side, p.v2[0].surface);
			assertSame(d_side, p.v2[3].surface);
			assertSame(d_side, p.v2[4].surface);
			assertSame(d_top, p.v2[5].surface);
		}
	}

	@Test
	public void equalOptionsAreOneKey() {
		Set<RasterizationOptions> set = new HashSet<>();
		// Two options built from the same flags must be equal and hash alike, so the set keeps
		// one.
		set.add(new RasterizationOptions(false, true, true, true, false, false, true, false));
		set.add(new RasterizationOptions(false, true, true, true, false, false, true, false));
		assertEquals(1, set.size());
	}

	@Test
	public void smallBlocksAreCells() {
		FDSObjectRasterization r = rasterize(false);
		// Without merging, each of the 48 inside cells is a block of its own.
		assertEquals(48, r.geoms.length);
		assertEquals(insideCells(), cells(r));
	}
}
