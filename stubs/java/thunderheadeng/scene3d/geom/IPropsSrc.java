/*
 * Stand-in for thunderheadeng.scene3d.geom.IPropsSrc (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

/** The display properties of a geometry's primitives, by the primitive's index. */
public interface IPropsSrc {

    IPrimProps get(int prim);
}
