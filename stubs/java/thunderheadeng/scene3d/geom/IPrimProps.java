/*
 * Stand-in for thunderheadeng.scene3d.geom.IPrimProps (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import java.awt.Color;

/** Display properties of a geometry's primitives. */
public interface IPrimProps {

    /** Option: the faces are shown from their front only. */
    int ONE_SIDED = 2;

    /** The material, or null: the colour alone. */
    IMaterial getMaterial();

    Color getColor();

    /** Whether all the options given (bits) are set. */
    boolean testOptions(int options);

    /** Properties shared by faces; as a source, the same for every primitive. */
    public static class Face implements IPrimProps, IPropsSrc {

        public final Color color;

        public final IMaterial material;

        /** Bits such as {@link IPrimProps#ONE_SIDED}. */
        public final int options;

        public Face(Color color, IMaterial material, int options) {
            this.color = color;
            this.material = material;
            this.options = options;
        }

        @Override
        public IMaterial getMaterial() {
            return material;
        }

        @Override
        public Color getColor() {
            return color;
        }

        @Override
        public boolean testOptions(int opts) {
            return (options & opts) == opts;
        }

        @Override
        public IPrimProps get(int prim) {
            return this;
        }
    }
}
