package eltabex.domain;

/**
 * Base of the model objects: the composite that holds the object, its change events, and whether
 * it is written to the FDS file even when nothing uses it.
 */
public abstract class AWriteablePyroObject implements IPyroObject, Cloneable {

	static final long serialVersionUID = 1L;

	private Composite<?> d_parent;

	private boolean d_forceWrite;

	/** Whether the object is written to the FDS file even when nothing uses it. */
	public boolean isForceWrite() { return d_forceWrite; }

	public void setForceWrite(boolean b) {
		// A change of this flag alters what is written, so it fires a change event like any other
		// property.
		d_forceWrite = b;
		changedEvt();
	}

	@Override
	public Composite<?> getParent() { return d_parent; }

	@Override
	public void setParent(Composite<?> parent) { d_parent = parent; }

	/** Passes the change on to the holding composite, if any. */
	@Override
	public void changedEvt() {
		if (d_parent != null) d_parent.childChanged(this);
	}

	/** A copy outside any composite. */
	@Override
	public Object clone() {
		try {
			AWriteablePyroObject o = (AWriteablePyroObject) super.clone();
			// super.clone() copies the parent field too; without this, the copy's change events
			// would go to a composite that does not hold it.
			o.d_parent = null;
			return o;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
