package eltabex.geom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/** The units and shared pools of the model's geometry. */
public final class Geometry {

	private Geometry() {}

	/** The unit of the model's coordinates. */
	public static final Unit<?> LU = SI.METER;

	/** The unit of the model's angles. */
	public static final Unit<?> AU = SI.RADIAN;

	/** Points shared among the model's geometry, so equal corners are held once. */
	public static final Map<Point3d, Point3d> P3D_POOL = new ConcurrentHashMap<>();
}
