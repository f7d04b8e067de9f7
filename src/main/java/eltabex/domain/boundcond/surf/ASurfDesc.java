package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * What a surface does beyond its looks: burns ({@link BurnerSurfDesc}) or not
 * ({@link GeneralSurfDesc}). Descriptions are immutable, so surfaces may share them.
 */
public abstract class ASurfDesc implements Serializable {

	static final long serialVersionUID = 1L;
}
