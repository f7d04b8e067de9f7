/*
 * Stand-in for thunderheadeng.scene3d.geom.IMaterial (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

/** Something faces are rendered with: colours and textures. */
public interface IMaterial {

    MatAttributes getAttributes();
}
