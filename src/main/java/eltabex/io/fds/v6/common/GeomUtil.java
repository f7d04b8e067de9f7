package eltabex.io.fds.v6.common;

import javax.vecmath.Vector3d;

/** Geometry helpers of the FDS 6 records. */
public final class GeomUtil {

	private GeomUtil() {}

	/** The axis the vector points most along as FDS numbers faces: -1/1 x, -2/2 y, -3/3 z; 0 for none. */
	public static int toFDSVec(Vector3d v) {
		double[] c = { v.x, v.y, v.z };
		int axis = 0;
		for (int i = 1; i < 3; i++) {
			// Strict > sends ties to the earlier axis: (1, 1, 0) gives 1 and (-1, 1, 0) gives -1.
			if (Math.abs(c[i]) > Math.abs(c[axis])) axis = i;
		}
		// The zero vector gives 0.
		if (c[axis] == 0) return 0;
		return c[axis] > 0 ? axis + 1 : -(axis + 1);
	}
}
