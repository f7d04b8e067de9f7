package eltabex.domain.boundcond.surf;

/**
 * The description of a surface whose materials release fuel through their reactions: its
 * thermal and flow fields, and its materials (MATL_ID), are kept as the surface's custom FDS props.
 */
public class GeneralSurfDesc extends ASurfDesc {

	static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		// The class has no fields, so all instances are equal and share one constant hash.
		return o instanceof GeneralSurfDesc;
	}

	@Override
	public int hashCode() { return GeneralSurfDesc.class.hashCode(); }
}
