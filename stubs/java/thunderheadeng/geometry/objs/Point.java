/*
 * Stand-in for thunderheadeng.geometry.objs.Point (the maker's library, not to be had):
 * a single point.
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/** A point. */
public class Point implements IGeom {

    private static final long serialVersionUID = 1L;

    /** Where the point is; callers must not change it. */
    public final Point3d loc;

    public Point(Point3d loc) {
        this.loc = loc;
    }

    /** The point moved by the transform. */
    public IGeom transform(ITransform t) {
        Point3d p = new Point3d(loc);
        t.transform(p);
        return new Point(p);
    }

    /** Adds the point to the box and returns the box. */
    public AABox getBoundingBox(AABox box) {
        box.add(loc);
        return box;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && loc.equals(((Point) o).loc);
    }

    @Override
    public int hashCode() {
        return loc.hashCode();
    }
}
