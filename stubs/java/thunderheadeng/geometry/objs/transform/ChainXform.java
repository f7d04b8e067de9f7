/*
 * Stand-in for the transform chains of thunderheadeng.geometry.objs.transform (the maker's
 * library, not to be had), as ITransform.concatenate makes them.
 */
package thunderheadeng.geometry.objs.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;

/** Transforms applied one after the other, keeping each step. */
final class ChainXform implements ITransform {

    private static final long serialVersionUID = 1L;

    /** The steps, first applied first; none is itself a chain. */
    final List<ITransform> steps;

    /** The chain of first and then second. */
    ChainXform(ITransform first, ITransform second) {
        this(join(first, second));
    }

    private ChainXform(List<ITransform> steps) {
        this.steps = Collections.unmodifiableList(steps);
    }

    private static List<ITransform> join(ITransform first, ITransform second) {
        List<ITransform> out = new ArrayList<>();
        TransformUtil.iterateFirstToLast(first, out::add);
        TransformUtil.iterateFirstToLast(second, out::add);
        return out;
    }

    @Override
    public Matrix4d getMatrix() {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        for (ITransform t : steps) m.mul(t.getMatrix(), m);
        return m;
    }

    /** The chain without the steps that change nothing; a single step as itself. */
    @Override
    public ITransform optimize() {
        List<ITransform> kept = new ArrayList<>();
        for (ITransform t : steps) {
            if (!t.isIdentity()) kept.add(t.optimize());
        }
        if (kept.isEmpty()) return IdentityXform.INSTANCE;
        return kept.size() == 1 ? kept.get(0) : new ChainXform(kept);
    }
}
