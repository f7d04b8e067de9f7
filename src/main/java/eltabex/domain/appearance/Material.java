package eltabex.domain.appearance;

import java.awt.Color;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.image.Image;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttributes;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.units.UnitDouble;

/**
 * How a surface looks: its color, and a texture image laid over faces in tiles of the given
 * width and height.
 */
public class Material extends NamedPyroObject implements IMaterial {

	static final long serialVersionUID = 1L;

	private final Color d_color;

	/** The texture image's file name. */
	private final String d_textureFile;

	private final UnitDouble d_width;

	private final UnitDouble d_height;

	/** The looks as rendered, made on first need. */
	private transient MatAttributes d_attributes;

	public Material(String name, Color color, String textureFile, UnitDouble width, UnitDouble height) {
		super(name);
		d_color = color;
		d_textureFile = textureFile;
		d_width = width;
		d_height = height;
	}

	/** The texture image's file name. */
	public String getTextureFile() { return d_textureFile; }

	/** The width a tile of the texture covers. */
	public UnitDouble getWidth() { return d_width; }

	/** The height a tile of the texture covers. */
	public UnitDouble getHeight() { return d_height; }

	/** The color, and the texture image (if any) as the diffuse texture; the same each time. */
	@Override
	public synchronized MatAttributes getAttributes() {
		// Built once under the lock and then reused. The field is transient, so it is rebuilt
		// after deserialization; the other fields are final, so the cache never goes stale.
		if (d_attributes == null) {
			// A null file name gives attributes without a texture; otherwise the image is loaded
			// from the file here.
			d_attributes = new MatAttributes(d_color, d_textureFile == null ? null : new Texture(new Image(d_textureFile)));
		}
		return d_attributes;
	}
}
