/*
 * Stand-in for thunderheadeng.geometry.objs.transform.RotateXform (the maker's library, not to be
 * had).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;

/** A turn (right-handed, radians) about an axis through the origin. */
public final class RotateXform implements ITransform {

    private static final long serialVersionUID = 1L;

    private final AxisAngle4d d_aa;

    public RotateXform(AxisAngle4d aa) {
        d_aa = new AxisAngle4d(aa);
    }

    /** A copy of the axis and angle. */
    public AxisAngle4d getAxisAngle() {
        return new AxisAngle4d(d_aa);
    }

    /** The turn's matrix; a zero axis gives no turn. */
    @Override
    public Matrix4d getMatrix() {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setRotation(d_aa);
        return m;
    }
}
