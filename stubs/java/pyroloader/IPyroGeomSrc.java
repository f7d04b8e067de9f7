/*
 * Stand-in for pyroloader.IPyroGeomSrc (the results viewer's loader interface, not to be had).
 */
package pyroloader;

/** An object of the model with its display geometry. */
public interface IPyroGeomSrc {

    String getName();

    /** The geometry, flattened: every placement applied. */
    IPyroGeom getGeom();

    /** The geometry as a tree of placed parts. */
    IPyroGeomNode getNode();

    /** The display properties of a primitive of the flattened geometry (see {@link IPyroGeom#getTrianglePrims()}). */
    IPyroPrimProps getProps(int prim);
}
