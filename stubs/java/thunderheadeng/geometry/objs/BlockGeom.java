/*
 * Stand-in for thunderheadeng.geometry.objs.BlockGeom (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** A solid axis-aligned block. */
public class BlockGeom extends AABoxGeom {

    private static final long serialVersionUID = 1L;

    public BlockGeom(Point3d min, Point3d max, short flags) {
        super(min, max, flags);
    }

    @Override
    protected AABoxGeom copy(Point3d a, Point3d b) {
        return new BlockGeom(a, b, (short) flags);
    }
}
