/*
 * Stand-in for thunderheadeng.scene3d.geom.MatAttributes (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/** The looks of a material: its diffuse colour and its textures by channel. */
public class MatAttributes {

    private final Color d_diffuse;

    private final Map<MatChannel, Texture> d_textures = new EnumMap<>(MatChannel.class);

    /** @param diffuseTexture the diffuse texture, or null for none */
    public MatAttributes(Color diffuse, Texture diffuseTexture) {
        d_diffuse = diffuse;
        if (diffuseTexture != null) d_textures.put(MatChannel.DIFFUSE, diffuseTexture);
    }

    /** The texture of the channel, or null. */
    public Texture getTexture(MatChannel channel) {
        return d_textures.get(channel);
    }

    /** The diffuse colour, its alpha the opacity. */
    public Color getDiffuseColorWithOpacity() {
        return d_diffuse;
    }
}
