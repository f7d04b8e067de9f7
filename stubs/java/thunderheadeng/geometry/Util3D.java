/*
 * Stand-in for thunderheadeng.geometry.Util3D (the maker's library, not to be had):
 * the vector helpers the program calls.
 */
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

/** Vector helpers. */
public final class Util3D {

    private Util3D() {}

    /** The vector pointing the other way, as a new vector. */
    public static Vector3d negate(Vector3d v) {
        return new Vector3d(-v.x, -v.y, -v.z);
    }

    /** Scales the vector to unit length unless at most tolerance long; returns the length before, or 0 if left. */
    public static double safeNormalize(Vector3d v, double tolerance) {
        double len = v.length();
        if (!(len > tolerance)) return 0;
        v.scale(1 / len);
        return len;
    }
}
