/*
 * Stand-in for thunderheadeng.geometry.objs.GeomUtil (the maker's library, not to be had):
 * grouping, and the transform, bounds and face count of the geometry kinds of the stand-ins.
 */
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/** Geometry helpers. */
public final class GeomUtil {

    private GeomUtil() {}

    /** The geometries as one: empty for none, itself for one, else a group; empty ones are left out. */
    public static IGeom group(List<? extends IGeom> geoms) {
        List<IGeom> parts = new ArrayList<>(geoms.size());
        for (IGeom g : geoms) {
            if (g != null && g != EmptyGeom.INSTANCE) parts.add(g);
        }
        if (parts.isEmpty()) return EmptyGeom.INSTANCE;
        if (parts.size() == 1) return parts.get(0);
        return new GeomGroup(parts);
    }

    /** The parts of the types, in order: groups, boxes (six faces) and solids (triangles) broken up; empty geometry gives none. */
    public static List<IGeom> explode(IGeom g, Class<?>... types) {
        List<IGeom> out = new ArrayList<>();
        explode(g, types, out);
        return out;
    }

    private static void explode(IGeom g, Class<?>[] types, List<IGeom> out) {
        for (Class<?> t : types) {
            if (t.isInstance(g)) {
                out.add(g);
                return;
            }
        }
        if (g instanceof GeomGroup) {
            for (IGeom c : ((GeomGroup) g).children) explode(c, types, out);
        } else if (g instanceof AABoxGeom) {
            for (IGeom f : ((AABoxGeom) g).getFaces()) explode(f, types, out);
        } else if (g instanceof SolidGeom) {
            Mesh m = ((SolidGeom) g).mesh;
            for (int i = 0; i + 2 < m.indices.length; i += 3) {
                explode(new Triangle(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]], m.vertices[m.indices[i + 2]]),
                    types, out);
            }
        } else if (g != EmptyGeom.INSTANCE) {
            out.add(g);
        }
    }

    /** The primitives of the kinds in the mask (faces 1, lines 2, points 4), in the order explode gives them. */
    public static List<IGeom> explodeToTypes(IGeom g, int kinds) {
        List<IGeom> out = new ArrayList<>();
        for (IGeom p : explode(g, IPrimitive.class)) {
            if (p instanceof IPrimitive && (kinds & (IGeom.FACES << (2 - ((IPrimitive) p).getDim()))) != 0) out.add(p);
        }
        return out;
    }

    /**
     * Splits the matrix as M = T R S (a mirror as a negative x scale) and hands the parts on: T always,
     * R and S only when M is such a product within the tolerance (R even when it is no turn).
     */
    public static void decompose(Matrix4d m, double tol, Consumer<Vector3d> translate, Consumer<AxisAngle4d> rotate,
            Consumer<Vector3d> scale) {
        translate.accept(new Vector3d(m.m03, m.m13, m.m23));
        Matrix3d r = new Matrix3d();
        m.getRotationScale(r);
        Vector3d s = new Vector3d();
        double[] col = new double[3];
        for (int c = 0; c < 3; c++) {
            Vector3d v = new Vector3d();
            r.getColumn(c, v);
            col[c] = v.length();
            if (col[c] <= tol) return;
        }
        if (r.determinant() < 0) col[0] = -col[0];
        s.set(col);
        for (int c = 0; c < 3; c++) {
            for (int row = 0; row < 3; row++) r.setElement(row, c, r.getElement(row, c) / col[c]);
        }
        Matrix3d check = new Matrix3d();
        check.transpose(r);
        check.mul(r);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (Math.abs(check.getElement(i, j) - (i == j ? 1 : 0)) > tol) return;
            }
        }
        rotate.accept(axisAngle(r));
        scale.accept(s);
    }

    /** The turn of a rotation matrix, taken from it directly (no re-orthogonalization). */
    private static AxisAngle4d axisAngle(Matrix3d r) {
        Vector3d axis = new Vector3d(r.m21 - r.m12, r.m02 - r.m20, r.m10 - r.m01);
        double sin = axis.length() / 2, cos = (r.m00 + r.m11 + r.m22 - 1) / 2;
        double angle = Math.atan2(sin, cos);
        if (sin < 1e-9 && cos < 0) {
            // a half turn: the axis from the diagonal, signed by the largest component's row
            axis.set(Math.sqrt(Math.max(0, (r.m00 + 1) / 2)), Math.sqrt(Math.max(0, (r.m11 + 1) / 2)),
                Math.sqrt(Math.max(0, (r.m22 + 1) / 2)));
            if (axis.x >= axis.y && axis.x >= axis.z) {
                axis.y = Math.copySign(axis.y, r.m01);
                axis.z = Math.copySign(axis.z, r.m02);
            } else if (axis.y >= axis.z) {
                axis.x = Math.copySign(axis.x, r.m01);
                axis.z = Math.copySign(axis.z, r.m12);
            } else {
                axis.x = Math.copySign(axis.x, r.m02);
                axis.y = Math.copySign(axis.y, r.m12);
            }
        } else if (sin < 1e-9) {
            axis.set(0, 0, 1);
        }
        axis.normalize();
        return new AxisAngle4d(axis, angle);
    }

    /** The geometry moved by the transform; a box moved without turning stays a box of its class. */
    public static IGeom transform(IGeom g, ITransform t) {
        if (g instanceof AABoxGeom) return ((AABoxGeom) g).transform(t);
        if (g instanceof SolidGeom) return ((SolidGeom) g).transform(t);
        if (g instanceof GeomGroup) return ((GeomGroup) g).transform(t);
        if (g instanceof Point) return ((Point) g).transform(t);
        if (g instanceof EmptyGeom) return g;
        throw new IllegalArgumentException("Can't transform " + g.getClass().getName());
    }

    /** Adds the geometry to the box and returns the box. */
    public static AABox getBoundingBox(IGeom g, AABox box) {
        if (g instanceof AABoxGeom) return ((AABoxGeom) g).getBoundingBox(box);
        if (g instanceof SolidGeom) return ((SolidGeom) g).getBoundingBox(box);
        if (g instanceof GeomGroup) return ((GeomGroup) g).getBoundingBox(box);
        if (g instanceof Point) return ((Point) g).getBoundingBox(box);
        if (g instanceof EmptyGeom) return box;
        throw new IllegalArgumentException("No bounds for " + g.getClass().getName());
    }

    /** The number of faces: 6 for a box, one a triangle for a solid, 1 for a face, none for a point. */
    public static int getNumFaces(IGeom g) {
        if (g instanceof AABoxGeom) return AABoxGeom.NUM_FACES;
        if (g instanceof SolidGeom) return ((SolidGeom) g).getNumFaces();
        if (g instanceof GeomGroup) return ((GeomGroup) g).getNumFaces();
        if (g instanceof IFace) return 1;
        return 0;
    }
}
