package eltabex.domain;

/** A model object with a name. */
public interface INamed extends IPyroObject {

	String getName();

	/**
	 * Implementations also report the change, as NamedPyroObject does.
	 */
	void setName(String name);
}
