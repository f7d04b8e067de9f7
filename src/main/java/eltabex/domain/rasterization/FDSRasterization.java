package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.SolidGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.Pair;

/**
 * Turns obstructions and holes into blocks of mesh cells, since FDS takes only boxes aligned with
 * its cells: every cell whose centre lies inside the solid is filled, and the filled cells are merged into
 * boxes as the model's {@link RasterizationOptions} ask.
 */
public class FDSRasterization {

	/**
	 * The corners of a box's 12 triangles, two a face in FDS face order, facing out; corner i has
	 * x from bit 0, y from bit 1, z from bit 2.
	 */
	private static final int[] BOX_TRIANGLES = {
		0, 4, 6, 0, 6, 2,   1, 3, 7, 1, 7, 5,
		0, 1, 5, 0, 5, 4,   2, 6, 7, 2, 7, 3,
		0, 2, 3, 0, 3, 1,   4, 5, 7, 4, 7, 6 };

	/** Shows a block face in its own colour, else in its surface's. */
	private static final IFDSObjProps DISPLAY_PROPS = fp -> new IPrimProps.Face(
		fp.color != null || fp.surface == null ? fp.color : fp.surface.getColor(), fp.surface, 1);

	private final PyroMod d_model;

	private final Collection<Grid> d_grids;

	/** @param grids the meshes whose cells the objects are rasterized on */
	public FDSRasterization(PyroMod model, Collection<Grid> grids) {
		d_model = model;
		d_grids = grids;
	}

	/**
	 * Whether the object must be written as blocks of cells: an obstruction or hole whose geometry
	 * is not one axis-aligned box, or any when the options ask to rasterize aligned boxes too.
	 */
	public boolean shouldRasterize(IPyroObject obj) {
		// isSolid is tested first: flatGeom casts to IModelObj and would fail on other objects.
		return isSolid(obj) && (d_model.getRastOptions().rasterizeAligned
			|| !(flatGeom(obj) instanceof AABoxGeom));
	}

	/** The cell blocks the object fills, as AABoxGeoms with their face props; null for no obstruction or hole. */
	public FDSObjectRasterization rasterize(IPyroObject obj) {
		if (!isSolid(obj)) return null;
		IGeom geom = flatGeom(obj);
		List<Tri> tris = new ArrayList<>();
		addTriangles(geom, 0, tris);
		// At least one props entry, so d_faces[0] exists even for geometry with no faces.
		FaceProps[] faces = faceProps(obj, Math.max(1, GeomUtil.getNumFaces(geom)));
		List<Pair<AABoxGeom, FaceProps[]>> blocks = new ArrayList<>();
		// No triangles, no blocks; GridRaster needs at least one triangle to get real bounds.
		if (!tris.isEmpty()) {
			// Each mesh is rasterized on its own, giving blocks clipped to that mesh.
			for (Grid grid : d_grids) {
				new GridRaster(grid, tris, faces, d_model.getRastOptions()).addBlocks(blocks);
			}
		}
		@SuppressWarnings("unchecked")
		Pair<AABoxGeom, FaceProps[]>[] arr = blocks.toArray(new Pair[0]);
		return new FDSObjectRasterization(arr, DISPLAY_PROPS);
	}

	private static boolean isSolid(IPyroObject obj) {
		return obj instanceof IModelObj && (obj instanceof IObstruction || obj instanceof IHole);
	}

	private static IGeom flatGeom(IPyroObject obj) {
		return ((IModelObj) obj).getGeom().flatten().getLocalGeom();
	}

	/** The colour and surface of each face of the object's geometry. */
	private static FaceProps[] faceProps(IPyroObject obj, int numFaces) {
		Surface[] surfs = obj instanceof ISurfObj ? ((ISurfObj) obj).getSurfaces() : null;
		Color[] colors = obj instanceof Obstruction ? ((Obstruction) obj).getColors() : null;
		FaceProps[] out = new FaceProps[numFaces];
		for (int f = 0; f < numFaces; f++) out[f] = new FaceProps(ofFace(colors, f), ofFace(surfs, f));
		return out;
	}

	/** The entry of the face in an array of one for all faces or one a face. */
	private static <T> T ofFace(T[] arr, int face) {
		// E.g. one surface, or a face past the end, gives entry 0; null or empty gives null.
		return arr == null || arr.length == 0 ? null : arr[face < arr.length ? face : 0];
	}

	// Triangles

	/** A triangle of the solid's boundary and the face of the geometry it belongs to. */
	private record Tri(double[] a, double[] b, double[] c, int face) {}

	/** Adds the geometry's triangles, its faces numbered from the one given; returns the next face number. */
	private static int addTriangles(IGeom g, int face, List<Tri> out) {
		if (g instanceof GeomGroup) {
			// Children number their faces on from where the previous child stopped.
			for (IGeom child : ((GeomGroup) g).children) face = addTriangles(child, face, out);
			return face;
		}
		if (g instanceof AABoxGeom) {
			AABoxGeom box = (AABoxGeom) g;
			double[][] c = new double[8][];
			for (int i = 0; i < 8; i++) {
				c[i] = new double[] { (i & 1) == 0 ? box.min.x : box.max.x,
					(i & 2) == 0 ? box.min.y : box.max.y, (i & 4) == 0 ? box.min.z : box.max.z };
			}
			for (int t = 0; t < 12; t++) {
				// Two triangles a face: faces face..face+5 as -x, +x, -y, +y, -z, +z.
				out.add(new Tri(c[BOX_TRIANGLES[3 * t]], c[BOX_TRIANGLES[3 * t + 1]], c[BOX_TRIANGLES[3 * t + 2]], face + t / 2));
			}
		} else if (g instanceof SolidGeom) {
			Mesh m = ((SolidGeom) g).mesh;
			for (int t = 0; t < m.getNumTriangles(); t++) {
				out.add(new Tri(coords(m.vertices[m.indices[3 * t]]), coords(m.vertices[m.indices[3 * t + 1]]),
					coords(m.vertices[m.indices[3 * t + 2]]), face + t));
			}
		}
		// Other geometry adds no triangles but still takes its face numbers, keeping later faces
		// aligned.
		return face + GeomUtil.getNumFaces(g);
	}

	private static double[] coords(Point3d p) {
		return new double[] { p.x, p.y, p.z };
	}

	/**
	 * Where the line along axis a through (u, v) on the two other axes crosses the triangle:
	 * {coordinate on a, +1 entering / -1 leaving the solid, face}, or null. A line through an edge
	 * or corner shared by triangles crosses exactly one of them (top-left rule).
	 */
	private static double[] crossing(Tri t, int a, double u, double v) {
		int b = (a + 1) % 3, c = (a + 2) % 3;
		double[] p0 = t.a, p1 = t.b, p2 = t.c;
		// twice the area projected along a: the a-component of the triangle's normal
		double area = (p1[b] - p0[b]) * (p2[c] - p0[c]) - (p1[c] - p0[c]) * (p2[b] - p0[b]);
		if (area == 0) return null;
		// Swapping makes the projected triangle counter-clockwise, so side values are positive
		// inside; area keeps its sign for direction.
		if (area < 0) {
			double[] s = p1;
			p1 = p2;
			p2 = s;
		}
		double w0 = side(p1, p2, u, v, b, c), w1 = side(p2, p0, u, v, b, c), w2 = side(p0, p1, u, v, b, c);
		// Points on a shared edge or corner go to exactly one triangle, so no crossing is missed
		// or doubled.
		if (!covers(w0, p1, p2, b, c) || !covers(w1, p2, p0, b, c) || !covers(w2, p0, p1, b, c)) return null;
		// The side values are proportional to barycentric weights, so this interpolates the
		// triangle's a-coordinate at (u, v).
		double at = (w0 * p0[a] + w1 * p1[a] + w2 * p2[a]) / (w0 + w1 + w2);
		// A normal toward -a means the line, running toward +a, enters the solid here; triangles
		// must face out.
		return new double[] { at, area < 0 ? 1 : -1, t.face };
	}

	/**
	 * How far (u, v) lies left of the edge p-q (scaled); computed alike whichever way round the
	 * edge is taken, so triangles sharing the edge get exactly opposite values.
	 */
	private static double side(double[] p, double[] q, double u, double v, int b, int c) {
		// The edge is always taken from its smaller end, so rounding is identical for both
		// triangles.
		boolean swap = p[b] > q[b] || p[b] == q[b] && p[c] > q[c];
		double[] s = swap ? q : p, e = swap ? p : q;
		double d = (e[b] - s[b]) * (v - s[c]) - (e[c] - s[c]) * (u - s[b]);
		return swap ? -d : d;
	}

	/** Whether the point at side value w of the edge p-q of a counter-clockwise triangle belongs to it. */
	private static boolean covers(double w, double[] p, double[] q, int b, int c) {
		double dv = q[c] - p[c];
		// On the edge itself the point belongs only for edges running toward -c, or flat in c and
		// toward -b.
		return w > 0 || w == 0 && (dv < 0 || dv == 0 && q[b] - p[b] < 0);
	}

	// Cells

	/** The cells of one mesh a solid fills, within the range of cells its bounds touch. */
	private static final class GridRaster {

		/** The mesh's bounds. */
		private final double[] d_min, d_max;

		/** Cells per axis of the mesh. */
		private final int[] d_ijk;

		/** The first cell of the range and the number of cells in it, per axis. */
		private final int[] d_lo = new int[3], d_cnt = new int[3];

		/** The step in the cell index for one cell along each axis. */
		private final int[] d_stride;

		private final List<Tri> d_tris;

		/** The props of each face of the geometry. */
		private final FaceProps[] d_faces;

		private final RasterizationOptions d_opts;

		private boolean[] d_filled;

		/** Per cell side (FDS face order) and cell in the range: the face of the geometry nearest that way, -1 for none. */
		private int[][] d_faceOf;

		GridRaster(Grid grid, List<Tri> tris, FaceProps[] faces, RasterizationOptions opts) {
			d_ijk = grid.getIJK();
			d_min = coords(grid.getBounds().min);
			d_max = coords(grid.getBounds().max);
			d_tris = tris;
			d_faces = faces;
			d_opts = opts;
			double[] bmin = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
			double[] bmax = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (Tri t : tris) {
				for (double[] p : new double[][] { t.a, t.b, t.c }) {
					for (int a = 0; a < 3; a++) {
						bmin[a] = Math.min(bmin[a], p[a]);
						bmax[a] = Math.max(bmax[a], p[a]);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				double h = (d_max[a] - d_min[a]) / d_ijk[a];
				// E.g. mesh from 0, 10 cells over 5 m (h 0.5), solid from 1.2 to 2.6: lo =
				// floor(2.4) = 2, hi = ceil(5.2) - 1 = 5, 4 cells.
				d_lo[a] = Math.max(0, (int) Math.floor((bmin[a] - d_min[a]) / h));
				int hi = Math.min(d_ijk[a] - 1, (int) Math.ceil((bmax[a] - d_min[a]) / h) - 1);
				// A solid outside this mesh leaves hi below lo and a count of 0.
				d_cnt[a] = Math.max(0, hi - d_lo[a] + 1);
			}
			d_stride = new int[] { 1, d_cnt[0], d_cnt[0] * d_cnt[1] };
		}

		/** Adds the blocks of the filled cells to the list. */
		void addBlocks(List<Pair<AABoxGeom, FaceProps[]>> out) {
			int n = d_cnt[0] * d_cnt[1] * d_cnt[2];
			if (n == 0) return;
			boolean uniform = Arrays.stream(d_faces).allMatch(d_faces[0]::equals);
			d_filled = new boolean[n];
			d_faceOf = uniform ? null : new int[6][n];
			// along x the lines find the cells inside; along y and z they find face props and thin parts
			int axes = d_opts.forceThicken || !uniform ? 3 : 1;
			for (int a = 0; a < axes; a++) sweep(a);
			merge(cellProps(uniform), out);
		}

		/** Follows the lines along axis a through the cell centres across the solid. */
		private void sweep(int a) {
			int b = (a + 1) % 3, c = (a + 2) % 3;
			for (int jb = 0; jb < d_cnt[b]; jb++) {
				for (int jc = 0; jc < d_cnt[c]; jc++) {
					double u = centre(b, jb), v = centre(c, jc);
					List<double[]> xs = new ArrayList<>();
					for (Tri t : d_tris) {
						double[] x = crossing(t, a, u, v);
						if (x != null) xs.add(x);
					}
					xs.sort(Comparator.comparingDouble(x -> x[0]));
					int depth = 0, k = 0;
					for (int ja = 0; ja < d_cnt[a]; ja++) {
						int cell = ja * d_stride[a] + jb * d_stride[b] + jc * d_stride[c];
						double p = centre(a, ja);
						while (k < xs.size() && xs.get(k)[0] < p) depth += (int) xs.get(k++)[1];
						// depth sums the signed crossings before the centre; nonzero puts the
						// centre inside. Only the x sweep fills cells.
						if (a == 0 && depth != 0) d_filled[cell] = true;
						if (d_faceOf != null) {
							// The crossings just before and after the centre are the nearest faces
							// toward -a (side 2a) and +a (side 2a+1).
							d_faceOf[2 * a][cell] = k > 0 ? (int) xs.get(k - 1)[2] : -1;
							d_faceOf[2 * a + 1][cell] = k < xs.size() ? (int) xs.get(k)[2] : -1;
						}
					}
					if (d_opts.forceThicken) {
						// a cell the surface passes through is filled, so parts thinner than a cell stay
						for (double[] x : xs) {
							// The cell holding the crossing; e.g. 10 cells over 5 m, crossing at
							// 1.3 m: floor(2.6) = 2, less lo.
							int ja = (int) Math.floor((x[0] - d_min[a]) / (d_max[a] - d_min[a]) * d_ijk[a]) - d_lo[a];
							if (ja >= 0 && ja < d_cnt[a]) d_filled[ja * d_stride[a] + jb * d_stride[b] + jc * d_stride[c]] = true;
						}
					}
				}
			}
		}

		/** The face props of each filled cell; cells with equal props share one array. */
		private FaceProps[][] cellProps(boolean uniform) {
			FaceProps[][] props = new FaceProps[d_filled.length][];
			FaceProps[] all = { d_faces[0] };
			Map<List<FaceProps>, FaceProps[]> shared = new HashMap<>();
			for (int cell = 0; cell < props.length; cell++) {
				if (!d_filled[cell]) continue;
				if (uniform) {
					props[cell] = all;
					continue;
				}
				FaceProps[] fp = new FaceProps[6];
				for (int s = 0; s < 6; s++) {
					// no face that way: the face the other way along the axis, else the first
					int f = d_faceOf[s][cell] >= 0 ? d_faceOf[s][cell] : d_faceOf[s ^ 1][cell];
					fp[s] = d_faces[Math.max(f, 0)];
				}
				// Cells with equal props get the same array, as merge and fits compare props by
				// identity.
				props[cell] = shared.computeIfAbsent(Arrays.asList(fp), l -> fp);
			}
			return props;
		}

		/**
		 * Makes the blocks: with large blocks each grows from its first cell along x, then y, then
		 * z over free filled cells (of the same props when merging identical only); else a block
		 * a cell.
		 */
		private void merge(FaceProps[][] props, List<Pair<AABoxGeom, FaceProps[]>> out) {
			boolean[] used = new boolean[d_filled.length];
			for (int k = 0; k < d_cnt[2]; k++) {
				for (int j = 0; j < d_cnt[1]; j++) {
					for (int i = 0; i < d_cnt[0]; i++) {
						int cell = cell(i, j, k);
						// With x innermost, a block starts at the first free filled cell in scan
						// order.
						if (!d_filled[cell] || used[cell]) continue;
						FaceProps[] p = props[cell];
						int ei = i + 1, ej = j + 1, ek = k + 1;
						// Growing y checks the whole row i..ei, and z the whole slab, so the block
						// stays a filled box.
						if (d_opts.largeBlocks) {
							while (ei < d_cnt[0] && fits(props, used, p, ei, ei + 1, j, j + 1, k, k + 1)) ei++;
							while (ej < d_cnt[1] && fits(props, used, p, i, ei, ej, ej + 1, k, k + 1)) ej++;
							while (ek < d_cnt[2] && fits(props, used, p, i, ei, j, ej, ek, ek + 1)) ek++;
						}
						for (int z = k; z < ek; z++) {
							for (int y = j; y < ej; y++) {
								Arrays.fill(used, cell(i, y, z), cell(ei, y, z), true);
							}
						}
						out.add(new Pair<>(new AABoxGeom(corner(i, j, k), corner(ei, ej, ek), 0), p));
					}
				}
			}
		}

		/** Whether all cells of the index range (ends excluded) are filled, free and may join a block of props p. */
		private boolean fits(FaceProps[][] props, boolean[] used, FaceProps[] p,
				int i0, int i1, int j0, int j1, int k0, int k1) {
			for (int k = k0; k < k1; k++) {
				for (int j = j0; j < j1; j++) {
					for (int i = i0; i < i1; i++) {
						int cell = cell(i, j, k);
						// Identity comparison; it holds because cellProps hands equal props the
						// same array.
						if (!d_filled[cell] || used[cell] || d_opts.mergeIdentical && props[cell] != p) return false;
					}
				}
			}
			return true;
		}

		/** The index of the cell at range positions i, j, k. */
		private int cell(int i, int j, int k) {
			return i + j * d_stride[1] + k * d_stride[2];
		}

		/** The coordinate of the cell plane at range position j (fractional) on the axis. */
		private double plane(int a, double j) {
			// E.g. mesh 0 to 5 m in 10 cells, lo 2, j 1.5: 5 * 3.5 / 10 = 1.75 m.
			return d_min[a] + (d_max[a] - d_min[a]) * (d_lo[a] + j) / d_ijk[a];
		}

		private double centre(int a, int j) {
			return plane(a, j + 0.5);
		}

		private Point3d corner(int i, int j, int k) {
			return new Point3d(plane(0, i), plane(1, j), plane(2, k));
		}
	}
}
