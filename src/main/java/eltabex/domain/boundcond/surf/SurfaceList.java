package eltabex.domain.boundcond.surf;

import eltabex.Intl;
import eltabex.domain.Composite;

/** The model's surfaces, the FDS predefined ones among them. */
public class SurfaceList extends Composite<Surface> {

	static final long serialVersionUID = 1L;

	public SurfaceList() {
		super(Intl.intl("Surfaces"), Surface.class);
	}

	/** The model's copy of the predefined surface, or null when it has none. */
	public Surface get(PredefSurf p) {
		// flatten() walks nested groups too, so a copy in any group is found.
		for (Surface s : flatten()) {
			if (s.getPredefined() == p) return s;
		}
		return null;
	}

	/** Adds the predefined surfaces the list lacks. */
	public void addPredefined() {
		for (PredefSurf p : PredefSurf.values()) {
			// Surfaces already present are kept as they are, so a second call adds nothing.
			if (get(p) == null) add(new Surface(p));
		}
	}
}
