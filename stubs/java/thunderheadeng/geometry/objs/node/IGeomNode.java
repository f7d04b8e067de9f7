/*
 * Stand-in for thunderheadeng.geometry.objs.node.IGeomNode (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.node;

import java.io.Serializable;

import thunderheadeng.geometry.objs.IGeom;

/** A node of a geometry tree: local geometry placed by the node. */
public interface IGeomNode extends Serializable {

    /** The node's own geometry. */
    IGeom getLocalGeom();

    /** A single node holding this tree's geometry with every placement applied. */
    IGeomNode flatten();
}
