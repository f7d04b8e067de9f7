/*
 * Stand-in for thunderheadeng.scene3d.geom.Texture (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import thunderheadeng.image.IImage;

/** An image laid over faces. */
public class Texture {

    public final IImage image;

    public Texture(IImage image) {
        this.image = image;
    }
}
