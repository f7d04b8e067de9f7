/*
 * A choice whose initial value is always the shared Variant.DEFAULT, whatever its label.
 */
package eltabex.domain.variant;

/** The FDS default value. */
public class DefaultProfile extends VariantProfile.Choice {

	public DefaultProfile(String label) {
		super(label);
	}

	@Override
	public Variant getInitial() {
		return Variant.DEFAULT;
	}
}
