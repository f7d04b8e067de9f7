/*
 * Stand-in for thunderheadeng.geometry.AABoxTest (the maker's library, not to be had).
 */
package thunderheadeng.geometry;

import thunderheadeng.geometry.search.ITest;

/** Picks the boxes that overlap a box grown by a tolerance. */
public class AABoxTest implements ITest {

    private final AABox d_box;

    private final double d_tol;

    public AABoxTest(AABox box, double tol) {
        d_box = box;
        d_tol = tol;
    }

    @Override
    public boolean test(AABox b) {
        return b.min.x <= d_box.max.x + d_tol && b.max.x >= d_box.min.x - d_tol
            && b.min.y <= d_box.max.y + d_tol && b.max.y >= d_box.min.y - d_tol
            && b.min.z <= d_box.max.z + d_tol && b.max.z >= d_box.min.z - d_tol;
    }
}
