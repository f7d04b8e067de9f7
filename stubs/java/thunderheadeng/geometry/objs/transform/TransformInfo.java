/*
 * Stand-in for thunderheadeng.geometry.objs.transform.TransformInfo (the maker's library, not to
 * be had): a transform as a value placements and editors pass on.
 */
package thunderheadeng.geometry.objs.transform;

import java.io.Serializable;

/** A transform, as geometry nodes place their geometry by it. */
public final class TransformInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ITransform xform;

    public TransformInfo(ITransform xform) {
        this.xform = xform;
    }

    public boolean isIdentity() {
        return xform.isIdentity();
    }

    /** The placement that applies t first and then this one. */
    public TransformInfo concatenate(ITransform t) {
        return new TransformInfo(xform.concatenate(t));
    }
}
