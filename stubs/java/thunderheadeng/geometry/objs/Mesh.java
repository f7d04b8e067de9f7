/*
 * Stand-in for thunderheadeng.geometry.objs.Mesh (the maker's library, not to be had):
 * vertices and the triangles between them.
 */
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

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

    /**
     * The simple polygon of the loop as triangles wound like the loop, by clipping ears in the
     * coordinate plane the loop faces most. The mesh shares the loop's points.
     */
    public static Mesh triangulate(Point3d[] loop) {
        int n = loop.length;
        Vector3d nrm = Polygon.getNormal(loop);
        double ax = Math.abs(nrm.x), ay = Math.abs(nrm.y), az = Math.abs(nrm.z);
        int drop = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
        // (y, z), (z, x) and (x, y) keep the handedness; mirrored where the normal points down
        double sign = (drop == 0 ? nrm.x : drop == 1 ? nrm.y : nrm.z) >= 0 ? 1 : -1;
        double[] u = new double[n], v = new double[n];
        for (int i = 0; i < n; i++) {
            Point3d p = loop[i];
            u[i] = drop == 0 ? p.y : drop == 1 ? p.z : p.x;
            v[i] = sign * (drop == 0 ? p.z : drop == 1 ? p.x : p.y);
        }
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < n; i++) left.add(i);
        int[] tris = new int[3 * Math.max(0, n - 2)];
        int k = 0;
        while (left.size() > 3) {
            int m = left.size();
            boolean clipped = false;
            for (int i = 0; i < m && !clipped; i++) {
                int a = left.get((i + m - 1) % m), b = left.get(i), c = left.get((i + 1) % m);
                if (cross(u, v, a, b, c) <= 0) continue;
                boolean empty = true;
                for (int j : left) {
                    if (j != a && j != b && j != c && inside(u, v, a, b, c, j)) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    tris[k++] = a;
                    tris[k++] = b;
                    tris[k++] = c;
                    left.remove(i);
                    clipped = true;
                }
            }
            if (!clipped) break;
        }
        // what is left (a triangle, or points on a line) is closed as a fan
        for (int i = 1; i + 1 < left.size(); i++) {
            tris[k++] = left.get(0);
            tris[k++] = left.get(i);
            tris[k++] = left.get(i + 1);
        }
        int[] ixes = new int[k];
        System.arraycopy(tris, 0, ixes, 0, k);
        return new Mesh(loop, ixes, (byte) 2);
    }

    private static double cross(double[] u, double[] v, int a, int b, int c) {
        return (u[b] - u[a]) * (v[c] - v[a]) - (v[b] - v[a]) * (u[c] - u[a]);
    }

    /** Whether point p lies in the counter-clockwise triangle a, b, c or on its edges. */
    private static boolean inside(double[] u, double[] v, int a, int b, int c, int p) {
        return cross(u, v, a, b, p) >= 0 && cross(u, v, b, c, p) >= 0 && cross(u, v, c, a, p) >= 0;
    }
}
