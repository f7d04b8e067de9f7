/*
 * Stand-in for thunderheadeng.geometry.objs.GeomGroup (the maker's library, not to be had):
 * several geometries taken as one, their faces in order.
 */
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/** Geometries taken as one. */
public class GeomGroup implements IGeom {

    private static final long serialVersionUID = 1L;

    /** The members, in order; not modifiable. */
    public final List<IGeom> children;

    public GeomGroup(List<? extends IGeom> children) {
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }

    /** The group of the members moved by the transform. */
    public IGeom transform(ITransform t) {
        List<IGeom> out = new ArrayList<>(children.size());
        for (IGeom g : children) out.add(GeomUtil.transform(g, t));
        return new GeomGroup(out);
    }

    /** Adds the members to the box and returns the box. */
    public AABox getBoundingBox(AABox box) {
        for (IGeom g : children) GeomUtil.getBoundingBox(g, box);
        return box;
    }

    /** The faces of all members. */
    public int getNumFaces() {
        int n = 0;
        for (IGeom g : children) n += GeomUtil.getNumFaces(g);
        return n;
    }
}
