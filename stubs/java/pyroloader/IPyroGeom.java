/*
 * Stand-in for pyroloader.IPyroGeom (the results viewer's loader interface, not to be had).
 */
package pyroloader;

/** Geometry as triangles. */
public interface IPyroGeom {

    /** The corners the triangles use. */
    PyroPoint3d[] getPoints();

    /** Three indices into the points a triangle, wound counter-clockwise about its front. */
    int[] getTriangles();

    /** For each triangle, the primitive (face) of the geometry it belongs to. */
    int[] getTrianglePrims();
}
