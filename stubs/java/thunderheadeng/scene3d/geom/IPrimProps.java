/*
 * Stand-in for thunderheadeng.scene3d.geom.IPrimProps (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import java.awt.Color;

/** Display properties of a geometry's primitives. */
public interface IPrimProps {

    /** Properties shared by a number of faces. */
    public static class Face implements IPrimProps {

        public final Color color;

        public final IPropsSrc src;

        public final int primCount;

        public Face(Color color, IPropsSrc src, int primCount) {
            this.color = color;
            this.src = src;
            this.primCount = primCount;
        }
    }
}
