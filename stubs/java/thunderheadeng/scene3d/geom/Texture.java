/*
 * Stand-in for thunderheadeng.scene3d.geom.Texture (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import java.awt.Color;

import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.image.IImage;

/**
 * An image laid over faces: it modulates the faces' colour, repeats across them, and is placed by
 * the texture coordinates of the set {@link Elements#UV}.
 */
public class Texture {

    /** How the image combines with the faces' colour. */
    public enum Mode { BLEND, DECAL, MODULATE, REPLACE }

    /** What shows past the image's edges. */
    public enum Wrap { CLAMP, CLAMP_TO_EDGE, REPEAT }

    public final IImage image;

    /** The name of the texture coordinates' set. */
    public final String uvSet = Elements.UV;

    public final Mode mode = Mode.MODULATE;

    public final Wrap wrap = Wrap.REPEAT;

    /** The colour past the edges when clamped: clear. */
    public final Color borderColor = new Color(0, 0, 0, 0);

    public Texture(IImage image) {
        this.image = image;
    }
}
