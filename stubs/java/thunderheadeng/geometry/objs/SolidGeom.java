/*
 * Stand-in for thunderheadeng.geometry.objs.SolidGeom (the maker's library, not to be had):
 * a solid bounded by a triangle mesh.
 */
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;

/** A solid whose boundary is a triangle mesh; each triangle is one face. */
public class SolidGeom implements IGeom {

    private static final long serialVersionUID = 1L;

    public final Mesh mesh;

    public SolidGeom(Mesh mesh) {
        this.mesh = mesh;
    }

    /**
     * The solid moved by the transform; a mirroring transform reverses the triangles' winding so
     * they keep facing out.
     */
    public IGeom transform(ITransform t) {
        Point3d[] verts = new Point3d[mesh.vertices.length];
        for (int i = 0; i < verts.length; i++) {
            verts[i] = new Point3d(mesh.vertices[i]);
            t.transform(verts[i]);
        }
        int[] ixes = mesh.indices;
        if (t.getMatrix().determinant() < 0) {
            ixes = ixes.clone();
            for (int i = 0; i + 2 < ixes.length; i += 3) {
                int k = ixes[i + 1];
                ixes[i + 1] = ixes[i + 2];
                ixes[i + 2] = k;
            }
        }
        return new SolidGeom(new Mesh(verts, ixes, mesh.dim));
    }

    /** Adds the vertices that triangles use to the box and returns the box. */
    public AABox getBoundingBox(AABox box) {
        for (int ix : mesh.indices) box.add(mesh.vertices[ix]);
        return box;
    }

    /** The number of faces: one a triangle. */
    public int getNumFaces() {
        return mesh.getNumTriangles();
    }
}
