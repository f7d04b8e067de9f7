/*
 * Stand-in for thunderheadeng.scene3d.geom.DisplayGeom (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.geom;

import thunderheadeng.geometry.objs.node.IGeomNode;

/** Geometry with the properties it is shown with. */
public class DisplayGeom {

    public final IGeomNode node;

    public final IPrimProps props;

    public DisplayGeom(IGeomNode node, IPrimProps props) {
        this.node = node;
        this.props = props;
    }
}
