/*
 * Stand-in for pyroloader.PyroPoint3d (the results viewer's loader interface, not to be had).
 */
package pyroloader;

/** A point, in metres. */
public class PyroPoint3d {

    public final double x;

    public final double y;

    public final double z;

    public PyroPoint3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
