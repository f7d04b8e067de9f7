package eltabex.domain.dependencies;

/** How strongly an object depends on another. */
public enum DLink {
	/** The dependent can't exist without the other object: it must be replaced, not removed. */
	REQUIRED,
	/** The dependent can drop the other object, or take a replacement. */
	WEAK
}
