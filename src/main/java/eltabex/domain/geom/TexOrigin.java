package eltabex.domain.geom;

/** Where textures laid over an object start. */
public enum TexOrigin {
	/** At the lowest corner of the object's bounds. */
	OBJECT,
	/** At the origin of the model. */
	WORLD
}
