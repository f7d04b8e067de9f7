package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.Objects;

import eltabex.domain.boundcond.surf.Surface;

/** The colour and surface of one face of a rasterized block. */
public final class FaceProps {

	/** The face's own colour, or null to show the surface's colour. */
	public final Color color;

	/** The face's surface, or null for none (a hole). */
	public final Surface surface;

	public FaceProps(Color color, Surface surface) {
		this.color = color;
		this.surface = surface;
	}

	/** Equal when both the colour and the same surface object match. */
	@Override
	public boolean equals(Object o) {
		// Surfaces compare by identity: two distinct Surface objects with the same settings give
		// different props, and hashCode matches that.
		return o instanceof FaceProps && Objects.equals(color, ((FaceProps) o).color)
			&& surface == ((FaceProps) o).surface;
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(color) + System.identityHashCode(surface);
	}
}
