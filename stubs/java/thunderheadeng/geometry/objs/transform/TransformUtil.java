/*
 * Stand-in for thunderheadeng.geometry.objs.transform.TransformUtil (the maker's library, not to
 * be had): makes translations, rotations and scalings as 4x4 matrices (javax.vecmath).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Makes transforms. */
public final class TransformUtil {

    private TransformUtil() {}

    /** Moves by (x, y, z). */
    public static ITransform translate(double x, double y, double z) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(x, y, z));
        return new MatrixXform(m);
    }

    /**
     * Turns by the angle (radians, right-handed) about the axis (x, y, z) through the origin; a
     * zero axis gives no turn.
     */
    public static ITransform rotate(double x, double y, double z, double angle) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len > 0) m.set(new AxisAngle4d(x / len, y / len, z / len, angle));
        return new MatrixXform(m);
    }

    /** Scales by (x, y, z) about the origin. */
    public static ITransform scale(double x, double y, double z) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.m00 = x;
        m.m11 = y;
        m.m22 = z;
        return new MatrixXform(m);
    }

    /** A transform given by its matrix. */
    private static final class MatrixXform implements ITransform {

        private static final long serialVersionUID = 1L;

        private final Matrix4d d_m;

        MatrixXform(Matrix4d m) {
            d_m = m;
        }

        @Override
        public ITransform concatenate(ITransform t) {
            Matrix4d m = new Matrix4d(d_m);
            m.mul(t.getMatrix());
            return new MatrixXform(m);
        }

        @Override
        public Matrix4d getMatrix() {
            return new Matrix4d(d_m);
        }

        @Override
        public void transform(Point3d p) {
            d_m.transform(p);
        }
    }
}
