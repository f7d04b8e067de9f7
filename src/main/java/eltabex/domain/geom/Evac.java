package eltabex.domain.geom;

import java.io.Serializable;

/**
 * How an object of an FDS+Evac model is split between the fire and the evacuation meshes
 * (EVACUATION, MESH_ID); objects without one are in all meshes.
 */
public final class Evac implements Serializable {

	static final long serialVersionUID = 1L;

	/** Only in the evacuation meshes (true) or only in the fire meshes (false). */
	public final boolean evacuation;

	/** The one mesh the object is in, or null for all of its kind. */
	public final String meshId;

	public Evac(boolean evacuation, String meshId) {
		// Both fields are final, so an Evac never changes once made.
		this.evacuation = evacuation;
		this.meshId = meshId;
	}
}
