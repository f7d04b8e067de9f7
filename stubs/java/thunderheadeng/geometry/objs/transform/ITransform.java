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

    /** The transform that applies t first and then this one. */
    ITransform concatenate(ITransform t);

    /** A copy of the transform's matrix (column vectors: p' = M p). */
    Matrix4d getMatrix();

    /** Moves the point by this transform, in place. */
    void transform(Point3d p);
}
