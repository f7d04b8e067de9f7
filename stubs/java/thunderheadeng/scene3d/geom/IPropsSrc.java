/*
 * Stand-in for thunderheadeng.scene3d.geom.IPropsSrc (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

/** Where the display properties of a primitive come from (a surface, say). */
public interface IPropsSrc {
}
