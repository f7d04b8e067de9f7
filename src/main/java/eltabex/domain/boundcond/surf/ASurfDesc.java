package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * What a surface does beyond its looks: burns at a given rate ({@link BurnerSurfDesc}) or
 * releases fuel through its materials' reactions ({@link GeneralSurfDesc}); a surface that does
 * neither has none. Descriptions are immutable, so surfaces may share them.
 */
public abstract class ASurfDesc implements Serializable {

	/**
	 * Subclasses must stay immutable, since one instance may serve several surfaces.
	 */
	static final long serialVersionUID = 1L;
}
