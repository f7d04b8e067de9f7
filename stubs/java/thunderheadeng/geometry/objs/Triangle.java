/*
 * Stand-in for thunderheadeng.geometry.objs.Triangle (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** A triangle; its front is the side about which p1, p2, p3 wind counter-clockwise. */
public class Triangle implements IPolygon {

    private static final long serialVersionUID = 1L;

    public final Point3d p1;

    public final Point3d p2;

    public final Point3d p3;

    public Triangle(Point3d p1, Point3d p2, Point3d p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public int getNumLoops() {
        return 1;
    }

    @Override
    public int getNumPoints(int loop) {
        return 3;
    }

    @Override
    public Point3d getPoint(int loop, int ix) {
        return ix == 0 ? p1 : ix == 1 ? p2 : p3;
    }

    @Override
    public IPolygon flipOrient() {
        return new Triangle(p1, p3, p2);
    }

    @Override
    public Mesh triangulate(double error) {
        return new Mesh(new Point3d[] { p1, p2, p3 }, new int[] { 0, 1, 2 }, (byte) 2);
    }
}
