/*
 * Stand-in for thunderheadeng.geometry.objs.transform.TransformUtil (the maker's library, not to
 * be had): makes translations, rotations and scalings, and walks the steps of chained transforms.
 */
package thunderheadeng.geometry.objs.transform;

import java.util.function.Consumer;

import javax.vecmath.AxisAngle4d;

/** Makes transforms. */
public final class TransformUtil {

    private TransformUtil() {}

    /** The placement that changes nothing. */
    public static final TransformInfo IDENTITY_INFO = new TransformInfo(IdentityXform.INSTANCE);

    /** Moves by (x, y, z). */
    public static ITransform translate(double x, double y, double z) {
        return new TranslateXform(x, y, z);
    }

    /** A right-handed turn by the angle (radians) about the axis (x, y, z); a zero axis gives none. */
    public static ITransform rotate(double x, double y, double z, double angle) {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len > 0 ? new RotateXform(new AxisAngle4d(x / len, y / len, z / len, angle)) : IdentityXform.INSTANCE;
    }

    /** Turns by the axis and angle; a zero axis gives no turn. */
    public static ITransform rotate(AxisAngle4d aa) {
        return rotate(aa.x, aa.y, aa.z, aa.angle);
    }

    /** Scales by (x, y, z) about the origin. */
    public static ITransform scale(double x, double y, double z) {
        return new ScaleXform(x, y, z);
    }

    /** Hands on the steps of the transform, the one applied first first; a single transform is one step. */
    public static void iterateFirstToLast(ITransform xform, Consumer<ITransform> step) {
        if (xform instanceof ChainXform) {
            for (ITransform t : ((ChainXform) xform).steps) step.accept(t);
        } else {
            step.accept(xform);
        }
    }
}
