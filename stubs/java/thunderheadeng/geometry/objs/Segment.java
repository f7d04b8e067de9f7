/*
 * Stand-in for thunderheadeng.geometry.objs.Segment (the maker's library, not to be had):
 * a straight line between two points.
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** A line segment. */
public class Segment implements IPrimitive {

    private static final long serialVersionUID = 1L;

    public final Point3d p1;

    public final Point3d p2;

    public Segment(Point3d p1, Point3d p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public int getDim() {
        return 1;
    }
}
