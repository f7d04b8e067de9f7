package eltabex.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.domain.geom.Vent;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.Segment;

/**
 * The outer boundary of a union of meshes: what bounds the meshes and is not shared by two of
 * them, less the areas of the vents on it, split among the meshes it bounds.
 */
public final class GridMergeUtil {

	private GridMergeUtil() {}

	/** Coordinates closer than this are the same. */
	private static final double EPS = 1e-6;

	/** The boundary of a union of meshes, by the mesh each part bounds. */
	public static class MergeResult {

		/** Each mesh's part, in the order the meshes were given. */
		public final Map<Grid, BoundaryInfo> faces;

		MergeResult(Map<Grid, BoundaryInfo> faces) {
			this.faces = faces;
		}
	}

	/** A mesh's part of the boundary. */
	public static class BoundaryInfo {

		/** Rectangles facing out of the mesh. */
		public final List<Face> faces = new ArrayList<>();

		/** The outlines of the part on each plane it lies in. */
		public final List<Segment> boundaryEdges = new ArrayList<>();
	}

	/** The union's outer boundary less the vents flat on it; where meshes overlap, a piece goes to the first it bounds. */
	public static MergeResult mergeGrids(Collection<Grid> grids, Collection<Vent> vents) {
		List<Grid> gs = new ArrayList<>(grids);
		List<double[][]> boxes = new ArrayList<>(gs.size());
		Map<Grid, BoundaryInfo> out = new LinkedHashMap<>();
		for (Grid g : gs) {
			boxes.add(corners(g.getBounds()));
			out.put(g, new BoundaryInfo());
		}
		List<double[][]> ventBoxes = new ArrayList<>(vents.size());
		for (Vent v : vents) ventBoxes.add(corners(v.getBounds()));
		// Each axis in turn: the planes normal to x, then y, then z.
		for (int a = 0; a < 3; a++) {
			List<Double> planes = new ArrayList<>();
			for (double[][] b : boxes) {
				planes.add(b[0][a]);
				planes.add(b[1][a]);
			}
			// Every distinct mesh face coordinate along the axis is a candidate plane.
			for (double v : unique(planes)) addPlane(gs, boxes, ventBoxes, a, v, out);
		}
		return new MergeResult(out);
	}

	private static double[][] corners(AABox b) {
		return new double[][] { { b.min.x, b.min.y, b.min.z }, { b.max.x, b.max.y, b.max.z } };
	}

	/** The values sorted, those within EPS of the one before left out. */
	private static double[] unique(List<Double> vals) {
		double[] s = vals.stream().mapToDouble(Double::doubleValue).sorted().toArray();
		int n = 0;
		for (double v : s) {
			// Each value is compared with the last one kept. E.g. 0, 6e-7, 1.2e-6 keeps 0 and
			// 1.2e-6.
			if (n == 0 || v - s[n - 1] > EPS) s[n++] = v;
		}
		return Arrays.copyOf(s, n);
	}

	/**
	 * Adds the boundary on the plane axis a = v: cells cut by mesh and vent edges are boundary where a mesh lies on
	 * one side only and no vent covers them; equal neighbours are joined into rectangles, row by row.
	 */
	private static void addPlane(List<Grid> gs, List<double[][]> boxes, List<double[][]> vents, int a, double v,
			Map<Grid, BoundaryInfo> out) {
		// (b, c, a) is right-handed, so a loop counter-clockwise in (b, c) faces +a
		int b = (a + 1) % 3, c = (a + 2) % 3;
		List<double[][]> near = new ArrayList<>();
		List<Integer> nearIx = new ArrayList<>();
		for (int i = 0; i < boxes.size(); i++) {
			double[][] g = boxes.get(i);
			// Meshes that touch or cross the plane, within EPS.
			if (g[0][a] <= v + EPS && g[1][a] >= v - EPS) {
				near.add(g);
				nearIx.add(i);
			}
		}
		List<double[][]> holes = new ArrayList<>();
		for (double[][] h : vents) {
			// Only vents lying flat in this plane cut holes.
			if (Math.abs(h[0][a] - v) < EPS && Math.abs(h[1][a] - v) < EPS) holes.add(h);
		}
		List<Double> lb = new ArrayList<>(), lc = new ArrayList<>();
		// Vent edges are added to the cuts too, so a vent fills whole cells and can be tested by
		// cell centre.
		for (List<double[][]> l : Arrays.asList(near, holes)) {
			for (double[][] g : l) {
				lb.add(g[0][b]);
				lb.add(g[1][b]);
				lc.add(g[0][c]);
				lc.add(g[1][c]);
			}
		}
		double[] ub = unique(lb), uc = unique(lc);
		int nb = ub.length - 1, nc = uc.length - 1;
		// With fewer than two distinct coordinates on an axis there is no area to cover.
		if (nb < 1 || nc < 1) return;
		// per cell: -1, or 2 * mesh + 1 for a face looking to +a, 2 * mesh for one looking to -a
		int[][] code = new int[nb][nc];
		for (int j = 0; j < nb; j++) {
			for (int k = 0; k < nc; k++) {
				// The test uses the cell centre with strict inequalities, so a mesh that only
				// touches a cell along an edge does not count.
				double cb = (ub[j] + ub[j + 1]) / 2, cc = (uc[k] + uc[k + 1]) / 2;
				int below = -1, above = -1;
				for (int i = 0; i < near.size(); i++) {
					double[][] g = near.get(i);
					if (!(g[0][b] < cb && cb < g[1][b] && g[0][c] < cc && cc < g[1][c])) continue;
					// Only the first mesh in the given order on each side is kept.
					if (below < 0 && g[0][a] < v - EPS) below = nearIx.get(i);
					if (above < 0 && g[1][a] > v + EPS) above = nearIx.get(i);
				}
				// A cell is boundary only when a mesh lies on exactly one side. E.g. meshes z 0..1
				// and 1..2 make z=1 interior (-1).
				code[j][k] = (below < 0) == (above < 0) || covered(holes, b, c, cb, cc) ? -1
					: below >= 0 ? 2 * below + 1 : 2 * above;
			}
		}
		boolean[][] used = new boolean[nb][nc];
		for (int k = 0; k < nc; k++) {
			for (int j = 0; j < nb; j++) {
				int x = code[j][k];
				if (x < 0 || used[j][k]) continue;
				int j2 = j;
				while (j2 + 1 < nb && code[j2 + 1][k] == x && !used[j2 + 1][k]) j2++;
				int k2 = k;
				while (k2 + 1 < nc && sameRun(code, used, j, j2, k2 + 1, x)) k2++;
				for (int jj = j; jj <= j2; jj++) {
					for (int kk = k; kk <= k2; kk++) used[jj][kk] = true;
				}
				Point3d[] loop = {
					point(a, v, b, ub[j], c, uc[k]), point(a, v, b, ub[j2 + 1], c, uc[k]),
					point(a, v, b, ub[j2 + 1], c, uc[k2 + 1]), point(a, v, b, ub[j], c, uc[k2 + 1]) };
				Face f = new Face(loop);
				// Even codes are meshes above the plane; their faces must look to -a, out of the
				// mesh.
				if (x % 2 == 0) f.flipOrient();
				// Halving the code gives back the mesh's index in gs.
				out.get(gs.get(x / 2)).faces.add(f);
			}
		}
		// outlines: cell sides between cells of different codes
		for (int k = 0; k <= nc; k++) {
			for (int j = 0; j < nb; j++) {
				// Outside the grid counts as -1, so the outer sides of boundary cells are outlines
				// too.
				int lo = k > 0 ? code[j][k - 1] : -1, hi = k < nc ? code[j][k] : -1;
				if (lo == hi) continue;
				for (int x : new int[] { lo, hi }) {
					if (x >= 0) addEdge(out.get(gs.get(x / 2)).boundaryEdges,
						point(a, v, b, ub[j], c, uc[k]), point(a, v, b, ub[j + 1], c, uc[k]));
				}
			}
		}
		for (int j = 0; j <= nb; j++) {
			for (int k = 0; k < nc; k++) {
				int lo = j > 0 ? code[j - 1][k] : -1, hi = j < nb ? code[j][k] : -1;
				if (lo == hi) continue;
				for (int x : new int[] { lo, hi }) {
					if (x >= 0) addEdge(out.get(gs.get(x / 2)).boundaryEdges,
						point(a, v, b, ub[j], c, uc[k]), point(a, v, b, ub[j], c, uc[k + 1]));
				}
			}
		}
	}

	private static boolean covered(List<double[][]> holes, int b, int c, double cb, double cc) {
		for (double[][] h : holes) {
			if (h[0][b] < cb && cb < h[1][b] && h[0][c] < cc && cc < h[1][c]) return true;
		}
		return false;
	}

	/** Whether cells j..j2 of row k all have the code and are not yet used. */
	private static boolean sameRun(int[][] code, boolean[][] used, int j, int j2, int k, int x) {
		for (int jj = j; jj <= j2; jj++) {
			if (code[jj][k] != x || used[jj][k]) return false;
		}
		return true;
	}

	private static Point3d point(int a, double va, int b, double vb, int c, double vc) {
		double[] p = new double[3];
		p[a] = va;
		p[b] = vb;
		p[c] = vc;
		return new Point3d(p);
	}

	/** Adds the segment, joined to the last one when that ends where it starts and runs the same way. */
	private static void addEdge(List<Segment> edges, Point3d p1, Point3d p2) {
		if (!edges.isEmpty()) {
			Segment last = edges.get(edges.size() - 1);
			Point3d d1 = new Point3d(last.p2), d2 = new Point3d(p2);
			d1.sub(last.p1);
			d2.sub(p1);
			boolean sameWay = (d1.x != 0) == (d2.x != 0) && (d1.y != 0) == (d2.y != 0) && (d1.z != 0) == (d2.z != 0);
			// Segments are joined only when they meet end to start and have the same nonzero axes.
			// Sides along b and along c stay apart.
			if (last.p2.equals(p1) && sameWay) {
				edges.set(edges.size() - 1, new Segment(last.p1, p2));
				return;
			}
		}
		edges.add(new Segment(p1, p2));
	}
}
