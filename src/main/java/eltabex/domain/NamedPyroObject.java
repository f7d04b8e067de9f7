package eltabex.domain;

/** Base of the named model objects. */
public abstract class NamedPyroObject extends AWriteablePyroObject implements INamed {

	static final long serialVersionUID = 1L;

	private String d_name;

	protected NamedPyroObject() {
		// Starts with the empty name rather than null.
		this("");
	}

	protected NamedPyroObject(String name) {
		d_name = name;
	}

	public String getName() { return d_name; }

	public void setName(String name) {
		// The name is stored before the event, so listeners see the new name.
		d_name = name;
		changedEvt();
	}

	/** Same class and name means equal; the hash stays the identity hash, as model objects sit in identity maps. */
	@Override
	public boolean equals(Object o) {
		// The classes must match exactly, so a subclass object with the same name is never equal.
		return o != null && o.getClass() == getClass() && d_name.equals(((NamedPyroObject) o).d_name);
	}

	@Override
	public String toString() { return d_name; }
}
