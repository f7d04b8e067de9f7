/*
 * Stand-in for pyroloader.IPyroGeomNode (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.util.List;

/** A part of a geometry tree: its own geometry and its components. */
public interface IPyroGeomNode {

    /** The node's own geometry. */
    IPyroGeom getGeom();

    List<IPyroGeomNode> getChildren();
}
