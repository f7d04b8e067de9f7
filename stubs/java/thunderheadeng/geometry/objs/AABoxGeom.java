/*
 * Stand-in for thunderheadeng.geometry.objs.AABoxGeom (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import java.util.Map;

import javax.vecmath.Point3d;

/** An axis-aligned box between two corners. */
public class AABoxGeom implements IGeom {

    private static final long serialVersionUID = 1L;

    public final Point3d min;

    public final Point3d max;

    /** Bit flags the box carries for its owner. */
    public final int flags;

    public AABoxGeom(Point3d min, Point3d max, int flags) {
        this.min = min;
        this.max = max;
        this.flags = flags;
    }

    /** This box with its corners shared through the given pool of points. */
    public AABoxGeom optimize(Map<Point3d, Point3d> pool) {
        Point3d a = pool.computeIfAbsent(new Point3d(min), p -> p);
        Point3d b = pool.computeIfAbsent(new Point3d(max), p -> p);
        return a == min && b == max ? this : copy(a, b);
    }

    /** A box of this kind with other corners. */
    protected AABoxGeom copy(Point3d a, Point3d b) {
        return new AABoxGeom(a, b, flags);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && min.equals(((AABoxGeom) o).min)
            && max.equals(((AABoxGeom) o).max) && flags == ((AABoxGeom) o).flags;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * min.hashCode() + max.hashCode()) + flags;
    }
}
