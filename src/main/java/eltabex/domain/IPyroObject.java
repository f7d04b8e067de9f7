package eltabex.domain;

import java.io.Serializable;

/** An object of the model. */
public interface IPyroObject extends Serializable {

	/** The composite that holds this object, or null. */
	Composite<?> getParent();

	/** Sets the composite that holds this object. */
	void setParent(Composite<?> parent);

	/** Tells the holders of this object that it has changed. */
	void changedEvt();

	/** Whether the object takes part in the simulation; objects that can't be disabled always do. */
	default boolean isEnabled() {
		// Types that can be disabled override this; all other objects are always enabled.
		return true;
	}
}
