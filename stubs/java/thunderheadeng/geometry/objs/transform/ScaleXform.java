/*
 * Stand-in for thunderheadeng.geometry.objs.transform.ScaleXform (the maker's library, not to be
 * had).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;

/** A scaling by (x, y, z) about the origin. */
public final class ScaleXform implements ITransform {

    private static final long serialVersionUID = 1L;

    public final double x, y, z;

    public ScaleXform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Matrix4d getMatrix() {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.m00 = x;
        m.m11 = y;
        m.m22 = z;
        return m;
    }
}
