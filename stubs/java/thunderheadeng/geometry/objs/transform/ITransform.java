/*
 * Stand-in for thunderheadeng.geometry.objs.transform.ITransform (the maker's library, not to be
 * had): an affine transform held as a 4x4 matrix.
 */
package thunderheadeng.geometry.objs.transform;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** An affine transform of 3D space. */
public interface ITransform extends Serializable {

    /** The transform that applies t first and then this one; a chain of the two. */
    default ITransform concatenate(ITransform t) {
        return new ChainXform(t, this);
    }

    /** A copy of the transform's matrix (column vectors: p' = M p). */
    Matrix4d getMatrix();

    /** The matrix of the transform, or of its inverse. */
    default Matrix4d toMatrix(boolean inverse) {
        Matrix4d m = getMatrix();
        if (inverse) m.invert();
        return m;
    }

    /** Moves the point by this transform, in place. */
    default void transform(Point3d p) {
        getMatrix().transform(p);
    }

    /** Whether the transform leaves every point where it is. */
    default boolean isIdentity() {
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        return getMatrix().equals(id);
    }

    /** The same transform in its simplest form: steps that change nothing left out. */
    default ITransform optimize() {
        return isIdentity() ? IdentityXform.INSTANCE : this;
    }

    default TransformInfo getInfo() {
        return new TransformInfo(this);
    }
}
