/*
 * Stand-in for thunderheadeng.scene3d.geom.MatChannel (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

/** The channels a material can carry a texture in. */
public enum MatChannel {
    DIFFUSE
}
