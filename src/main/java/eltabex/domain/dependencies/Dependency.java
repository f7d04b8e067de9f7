package eltabex.domain.dependencies;

import eltabex.domain.IPyroObject;

/** One object's dependence on another. */
public class Dependency {

	/** The dependent object. */
	public final IPyroObject source;

	/** The object depended on. */
	public final IPyroObject target;

	/**
	 * All fields are final, so a dependence never changes once made.
	 */
	public final DLink link;

	public Dependency(IPyroObject source, DLink link, IPyroObject target) {
		this.source = source;
		this.link = link;
		this.target = target;
	}
}
