/*
 * Stand-in for thunderheadeng.scene3d.geom.DisplayGeom (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** Geometry with the properties its primitives are shown with. */
public class DisplayGeom {

    /** Nothing to show. */
    public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.newNode(EmptyGeom.INSTANCE), prim -> null);

    public final IGeomNode node;

    public final IPropsSrc props;

    public DisplayGeom(IGeomNode node, IPropsSrc props) {
        this.node = node;
        this.props = props;
    }
}
