package eltabex.domain.boundcond.surf;

/**
 * The description of a surface that doesn't burn: its thermal and flow fields are kept as the
 * surface's custom FDS props.
 */
public class GeneralSurfDesc extends ASurfDesc {

	static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		return o instanceof GeneralSurfDesc;
	}

	@Override
	public int hashCode() { return GeneralSurfDesc.class.hashCode(); }
}
