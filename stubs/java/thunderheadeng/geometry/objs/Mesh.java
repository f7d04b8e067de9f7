/*
 * Stand-in for thunderheadeng.geometry.objs.Mesh (the maker's library, not to be had):
 * vertices and the triangles between them.
 */
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Point3d;

/** Triangles over shared vertices. */
public class Mesh implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The vertices; callers must not change them. */
    public final Point3d[] vertices;

    /** Three vertex indices (0-based) a triangle; callers must not change them. */
    public final int[] indices;

    /** The dimension of the mesh's elements (2: triangles). */
    public final byte dim;

    public Mesh(Point3d[] vertices, int[] indices, byte dim) {
        this.vertices = vertices;
        this.indices = indices;
        this.dim = dim;
    }

    /** The number of triangles. */
    public int getNumTriangles() {
        return indices.length / 3;
    }
}
