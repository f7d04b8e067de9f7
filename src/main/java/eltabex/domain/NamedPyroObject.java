package eltabex.domain;

import java.io.Serializable;

/** Base of the named model objects. */
public abstract class NamedPyroObject implements INamed, Serializable, Cloneable {

	static final long serialVersionUID = 1L;

	private String d_name;

	private Composite<?> d_parent;

	protected NamedPyroObject() {
		this("");
	}

	protected NamedPyroObject(String name) {
		d_name = name;
	}

	public String getName() { return d_name; }

	public void setName(String name) {
		d_name = name;
		changedEvt();
	}

	public Composite<?> getParent() { return d_parent; }

	public void setParent(Composite<?> parent) { d_parent = parent; }

	/** Passes the change on to the holding composite. */
	public void changedEvt() {
		if (d_parent != null) d_parent.childChanged(this);
	}

	/** A copy outside any composite. */
	@Override
	public Object clone() {
		try {
			NamedPyroObject o = (NamedPyroObject) super.clone();
			o.d_parent = null;
			return o;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Objects of the same class with the same name are equal; the hash stays the identity hash,
	 * as model objects are kept in maps by identity.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && d_name.equals(((NamedPyroObject) o).d_name);
	}

	@Override
	public String toString() { return d_name; }
}
