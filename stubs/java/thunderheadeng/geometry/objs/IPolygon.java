/*
 * Stand-in for thunderheadeng.geometry.objs.IPolygon (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A planar face bounded by loops of points: the outer loop first, then holes. Its front is the
 * side about which the outer loop winds counter-clockwise.
 */
public interface IPolygon extends IFace {

    int getNumLoops();

    int getNumPoints(int loop);

    Point3d getPoint(int loop, int ix);

    /** The polygon facing the other way (its loops reversed). */
    IPolygon flipOrient();

    /** The normal of the front (by the outer loop's winding), of unit length if asked. */
    default Vector3d getNormal(boolean normalize) {
        Point3d[] loop = new Point3d[getNumPoints(0)];
        for (int i = 0; i < loop.length; i++) loop[i] = getPoint(0, i);
        Vector3d n = Polygon.getNormal(loop);
        if (normalize && n.lengthSquared() > 0) n.normalize();
        return n;
    }
}
