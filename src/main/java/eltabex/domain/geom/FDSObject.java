package eltabex.domain.geom;

/**
 * A placed FDS object with solid geometry whose faces carry surfaces and colours (an
 * obstruction); geometry that is not a box is rasterized onto the mesh cells for FDS.
 */
public interface FDSObject extends ISurfObj {
}
