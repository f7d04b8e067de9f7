/*
 * Stand-in for thunderheadeng.geometry.GeomConstants (the maker's library, not to be had).
 */
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/** Shared geometry constants. */
public final class GeomConstants {

    private GeomConstants() {}

    /** The origin; callers must not change it. */
    public static final Point3d PNT3D_ORIGIN = new Point3d(0, 0, 0);
}
