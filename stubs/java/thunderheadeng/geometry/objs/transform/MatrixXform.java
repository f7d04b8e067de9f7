/*
 * Stand-in for thunderheadeng.geometry.objs.transform.MatrixXform (the maker's library, not to be
 * had).
 */
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** A transform given by its matrix. */
public final class MatrixXform implements ITransform {

    private static final long serialVersionUID = 1L;

    /** The matrix (column vectors); callers must not change it. */
    public final Matrix4d xform;

    public MatrixXform(Matrix4d xform) {
        this.xform = new Matrix4d(xform);
    }

    @Override
    public Matrix4d getMatrix() {
        return new Matrix4d(xform);
    }

    @Override
    public void transform(Point3d p) {
        xform.transform(p);
    }
}
