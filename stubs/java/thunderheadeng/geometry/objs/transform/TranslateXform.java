/*
 * Stand-in for thunderheadeng.geometry.objs.transform.TranslateXform (the maker's library, not to
 * be had).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/** A move by (x, y, z). */
public final class TranslateXform implements ITransform {

    private static final long serialVersionUID = 1L;

    public final double x, y, z;

    public TranslateXform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Matrix4d getMatrix() {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(x, y, z));
        return m;
    }
}
