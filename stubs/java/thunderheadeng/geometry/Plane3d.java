/*
 * Stand-in for thunderheadeng.geometry.Plane3d (the maker's library, not to be had):
 * a plane by its unit normal and offset.
 */
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** The plane n.p + d = 0; its front is the side the normal points to. */
public class Plane3d implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The unit normal; callers must not change it. */
    public final Vector3d normal;

    public final double d;

    /** The plane through the point with the given normal (normalized here). */
    public Plane3d(Vector3d normal, Point3d p) {
        this.normal = new Vector3d(normal);
        this.normal.normalize();
        this.d = -(this.normal.x * p.x + this.normal.y * p.y + this.normal.z * p.z);
    }

    private Plane3d(Vector3d normal, double d) {
        this.normal = normal;
        this.d = d;
    }

    /** The signed distance of the point: positive in front, negative behind. */
    public double dot(Point3d p) {
        return normal.x * p.x + normal.y * p.y + normal.z * p.z + d;
    }

    /** The same plane facing the other way. */
    public Plane3d negate() {
        Vector3d n = new Vector3d(normal);
        n.negate();
        return new Plane3d(n, -d);
    }
}
