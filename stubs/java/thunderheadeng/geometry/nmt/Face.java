/*
 * Stand-in for thunderheadeng.geometry.nmt.Face (the maker's library, not to be had):
 * a planar face of a boundary, as one loop of points.
 */
package thunderheadeng.geometry.nmt;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.Polygon;

/**
 * A planar face. Its front is the side the loop winds counter-clockwise about; its plane faces
 * the other way, into what the face bounds, so it is positive behind the face.
 */
public class Face {

    /** The face's plane, its normal pointing behind the face. */
    public Plane3d plane;

    /** The loop of points; changed in place by {@link #flipOrient()}. */
    public final Point3d[] points;

    /** A face of the loop (at least three points, not all on a line). */
    public Face(Point3d[] points) {
        this.points = points;
        Vector3d n = Polygon.getNormal(points);
        n.negate();
        this.plane = new Plane3d(n, points[0]);
    }

    /** Turns the face around: the loop reversed, the plane negated. */
    public void flipOrient() {
        for (int i = 0, j = points.length - 1; i < j; i++, j--) {
            Point3d p = points[i];
            points[i] = points[j];
            points[j] = p;
        }
        plane = plane.negate();
    }
}
