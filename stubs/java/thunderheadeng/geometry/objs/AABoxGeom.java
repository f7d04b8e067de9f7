/*
 * Stand-in for thunderheadeng.geometry.objs.AABoxGeom (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/**
 * An axis-aligned box between two corners. Its faces are numbered in FDS order: x-min, x-max,
 * y-min, y-max, z-min, z-max.
 */
public class AABoxGeom implements IGeom {

    private static final long serialVersionUID = 1L;

    /** The number of faces of a box. */
    public static final int NUM_FACES = 6;

    public final Point3d min;

    public final Point3d max;

    /** Bit flags the box carries for its owner. */
    public final int flags;

    public AABoxGeom(Point3d min, Point3d max, int flags) {
        this.min = min;
        this.max = max;
        this.flags = flags;
    }

    /** The box's corners; an empty box gives an empty box at the origin. */
    public AABoxGeom(AABox box) {
        this(box.isEmpty() ? new Point3d() : new Point3d(box.min), box.isEmpty() ? new Point3d() : new Point3d(box.max), 0);
    }

    /** This box with its corners shared through the given pool of points. */
    public AABoxGeom optimize(Map<Point3d, Point3d> pool) {
        Point3d a = pool.computeIfAbsent(new Point3d(min), p -> p);
        Point3d b = pool.computeIfAbsent(new Point3d(max), p -> p);
        return a == min && b == max ? this : copy(a, b);
    }

    /** A box of this kind and flags with other corners. */
    public AABoxGeom withCorners(Point3d a, Point3d b) {
        return copy(a, b);
    }

    /** Adds the box's corners to the box given and returns that. */
    public AABox getBoundingBox(AABox box) {
        box.add(min);
        box.add(max);
        return box;
    }

    /**
     * The box moved by the transform: a box of this class when the transform keeps the axes
     * (moves, scales, quarter turns), else a solid of its 12 triangles.
     */
    public IGeom transform(ITransform t) {
        Matrix4d m = t.getMatrix();
        if (!keepsAxes(m)) return toSolid().transform(t);
        Point3d a = new Point3d(min);
        Point3d b = new Point3d(max);
        t.transform(a);
        t.transform(b);
        return copy(new Point3d(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)),
            new Point3d(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)));
    }

    /** Whether each row and column of the linear part has at most one nonzero entry. */
    private static boolean keepsAxes(Matrix4d m) {
        double[][] a = { { m.m00, m.m01, m.m02 }, { m.m10, m.m11, m.m12 }, { m.m20, m.m21, m.m22 } };
        for (int i = 0; i < 3; i++) {
            int row = 0, col = 0;
            for (int j = 0; j < 3; j++) {
                if (Math.abs(a[i][j]) > 1e-12) row++;
                if (Math.abs(a[j][i]) > 1e-12) col++;
            }
            if (row > 1 || col > 1) return false;
        }
        return true;
    }

    /** The face (0 to 5: x-min, x-max, y-min, y-max, z-min, z-max) of each face index: here the same. */
    public int[] getIndexToNameFaceOrder() {
        return new int[] { 0, 1, 2, 3, 4, 5 };
    }

    /** The faces as quads wound to face out, in this box's order. */
    public Polygon[] getFaces() {
        Point3d[] c = corners();
        int[] quads = {
            0, 4, 6, 2,   // x-min
            1, 3, 7, 5,   // x-max
            0, 1, 5, 4,   // y-min
            2, 6, 7, 3,   // y-max
            0, 2, 3, 1,   // z-min
            4, 5, 7, 6 }; // z-max
        Polygon[] out = new Polygon[NUM_FACES];
        for (int f = 0; f < NUM_FACES; f++) {
            out[f] = new Polygon(c[quads[4 * f]], c[quads[4 * f + 1]], c[quads[4 * f + 2]], c[quads[4 * f + 3]]);
        }
        return out;
    }

    /** The corners: corner i has x from bit 0, y from bit 1, z from bit 2. */
    private Point3d[] corners() {
        Point3d[] c = new Point3d[8];
        for (int i = 0; i < 8; i++) {
            c[i] = new Point3d((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y, (i & 4) == 0 ? min.z : max.z);
        }
        return c;
    }

    /** The box as a solid: two outward-facing triangles a face, faces in this box's order. */
    private SolidGeom toSolid() {
        Point3d[] c = corners();
        int[] tris = {
            0, 4, 6, 0, 6, 2,   // x-min
            1, 3, 7, 1, 7, 5,   // x-max
            0, 1, 5, 0, 5, 4,   // y-min
            2, 6, 7, 2, 7, 3,   // y-max
            0, 2, 3, 0, 3, 1,   // z-min
            4, 5, 7, 4, 7, 6 }; // z-max
        return new SolidGeom(new Mesh(c, tris, (byte) 2));
    }

    /** A box of this kind with other corners. */
    protected AABoxGeom copy(Point3d a, Point3d b) {
        return new AABoxGeom(a, b, flags);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && min.equals(((AABoxGeom) o).min)
            && max.equals(((AABoxGeom) o).max) && flags == ((AABoxGeom) o).flags;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * min.hashCode() + max.hashCode()) + flags;
    }
}
