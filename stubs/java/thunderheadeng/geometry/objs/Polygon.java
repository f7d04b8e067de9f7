/*
 * Stand-in for thunderheadeng.geometry.objs.Polygon (the maker's library, not to be had):
 * a planar polygon of one loop.
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** A planar polygon without holes. */
public class Polygon implements IPolygon {

    private static final long serialVersionUID = 1L;

    /** The loop; callers must not change it. */
    private final Point3d[] d_points;

    public Polygon(Point3d... points) {
        d_points = points;
    }

    /**
     * The loop's normal by Newell's method: it follows the winding (right-hand rule) and its
     * length is twice the loop's area.
     */
    public static Vector3d getNormal(Point3d[] loop) {
        Vector3d n = new Vector3d();
        for (int i = 0; i < loop.length; i++) {
            Point3d a = loop[i], b = loop[(i + 1) % loop.length];
            n.x += (a.y - b.y) * (a.z + b.z);
            n.y += (a.z - b.z) * (a.x + b.x);
            n.z += (a.x - b.x) * (a.y + b.y);
        }
        return n;
    }

    @Override
    public int getNumLoops() {
        return 1;
    }

    @Override
    public int getNumPoints(int loop) {
        return d_points.length;
    }

    @Override
    public Point3d getPoint(int loop, int ix) {
        return d_points[ix];
    }

    @Override
    public IPolygon flipOrient() {
        Point3d[] r = new Point3d[d_points.length];
        for (int i = 0; i < r.length; i++) r[i] = d_points[r.length - 1 - i];
        return new Polygon(r);
    }

    @Override
    public Mesh triangulate(double error) {
        return Mesh.triangulate(d_points);
    }
}
