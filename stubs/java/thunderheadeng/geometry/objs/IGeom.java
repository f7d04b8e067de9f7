/*
 * Stand-in for thunderheadeng.geometry.objs.IGeom (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs;

import java.io.Serializable;

/** A piece of geometry in local coordinates. */
public interface IGeom extends Serializable {
}
