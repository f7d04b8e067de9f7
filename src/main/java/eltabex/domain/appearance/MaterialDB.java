/*
 * Groups the model's Material appearances in one composite whose name is the localized text for
 * Appearances.
 */
package eltabex.domain.appearance;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's appearances. */
public class MaterialDB extends Composite<Material> {

	static final long serialVersionUID = 1L;

	public MaterialDB() {
		super(Intl.intl("Appearances"), Material.class);
	}
}
