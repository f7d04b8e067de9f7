/*
 * Stand-in for thunderheadeng.geometry.objs.node.IGeomNode (the maker's library, not to be had).
 */
package thunderheadeng.geometry.objs.node;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.vecmath.Point2d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.IdentityXform;

/**
 * A node of a geometry tree: local geometry placed by the node, with data for the primitives of
 * the local geometry (indexed as GeomUtil.explode(getLocalGeom(), IPrimitive.class) lists them).
 * Nodes are not changed: the methods that set data return new nodes.
 */
public interface IGeomNode extends Serializable {

    /** Gives the texture coordinates of a node, from those it has. */
    interface UVFunction {
        IElemSource<Point2d> apply(IGeomNode node, String set, IElemSource<Point2d> uv);
    }

    /** The node's own geometry. */
    IGeom getLocalGeom();

    /** How the node places its geometry and its components. */
    default ITransform getLocalTransform() {
        return IdentityXform.INSTANCE;
    }

    /** This node with its local transform replaced by the given one. */
    IGeomNode applyLocalTransform(ITransform xform);

    /** The components, placed by this node after their own placement. */
    default List<IGeomNode> getChildren() {
        return Collections.emptyList();
    }

    /** The number of primitives of the kinds in the mask: the local geometry's, then the components'. */
    default int getNumPrims(int kinds) {
        int n = getLocalGeom().getNumPrims(kinds);
        for (IGeomNode c : getChildren()) n += c.getNumPrims(kinds);
        return n;
    }

    /** A single node holding this tree's geometry and data with every placement applied. */
    IGeomNode flatten();

    /** The data set of the name (see Elements) for the local geometry's primitives. */
    IElemSource<?> getElements(String name);

    /** This node with the texture coordinates given. */
    IGeomNode initUVElements(IElemSource<Point2d> uv);

    /** This tree with the texture coordinates of each node that has them replaced by the function's. */
    IGeomNode applyUVElements(UVFunction fn);

    /** This tree with the nodes that have no texture coordinates given the supplier's. */
    IGeomNode applyDefaultUVElements(Supplier<? extends IElemSource<Point2d>> uv);
}
