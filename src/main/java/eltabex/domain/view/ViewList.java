/*
 * A composite of View members, shown under the translated label Views.
 */
package eltabex.domain.view;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's saved views. */
public class ViewList extends Composite<View> {

	static final long serialVersionUID = 1L;

	public ViewList() {
		super(Intl.intl("Views"), View.class);
	}
}
