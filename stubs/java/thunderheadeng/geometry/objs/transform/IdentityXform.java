/*
 * Stand-in for thunderheadeng.geometry.objs.transform.IdentityXform (the maker's library, not to
 * be had).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** The transform that changes nothing. */
public final class IdentityXform implements ITransform {

    private static final long serialVersionUID = 1L;

    public static final IdentityXform INSTANCE = new IdentityXform();

    private IdentityXform() {}

    /** Nothing and then t: t. */
    @Override
    public ITransform concatenate(ITransform t) {
        return t;
    }

    @Override
    public Matrix4d getMatrix() {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        return m;
    }

    @Override
    public void transform(Point3d p) {
    }

    @Override
    public boolean isIdentity() {
        return true;
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
