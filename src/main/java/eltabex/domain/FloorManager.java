/*
 * Holds the model's Floor objects and nested groups of them, passing changes upward as Composite
 * does.
 */
package eltabex.domain;

import eltabex.Intl;

/** The model's floors. */
public class FloorManager extends Composite<Floor> {

	static final long serialVersionUID = 1L;

	public FloorManager() {
		super(Intl.intl("Floors"), Floor.class);
	}
}
