/*
 * Stand-in for thunderheadeng.geometry.AABox (the maker's library, not to be had).
 */
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/** An axis-aligned box that grows to hold what is added; empty until something is. */
public class AABox implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Point3d min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    public final Point3d max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

    public AABox() {
    }

    public AABox(Point3d a, Point3d b) {
        add(a);
        add(b);
    }

    public boolean isEmpty() {
        return min.x > max.x || min.y > max.y || min.z > max.z;
    }

    /** The point halfway between the corners. */
    public Point3d getCenter() {
        Point3d c = new Point3d();
        c.interpolate(min, max, 0.5);
        return c;
    }

    public void add(Point3d p) {
        min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
        max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
    }

    public void add(AABox b) {
        if (b.isEmpty()) return;
        add(b.min);
        add(b.max);
    }
}
