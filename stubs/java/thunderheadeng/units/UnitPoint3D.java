/*
 * Stand-in for thunderheadeng.units.UnitPoint3D (the maker's library, not to be had):
 * a point with its unit, converted by JScience.
 */
package thunderheadeng.units;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import org.jscience.physics.units.Unit;

/** An immutable point with a unit. */
public final class UnitPoint3D implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double d_x, d_y, d_z;

    private final Unit<?> d_unit;

    public UnitPoint3D(double x, double y, double z, Unit<?> unit) {
        d_x = x;
        d_y = y;
        d_z = z;
        d_unit = unit;
    }

    public UnitPoint3D(Tuple3d p, Unit<?> unit) {
        this(p.x, p.y, p.z, unit);
    }

    private double conv(double v, Unit<?> unit) {
        return d_unit.equals(unit) ? v : d_unit.getConverterTo(unit).convert(v);
    }

    /** The coordinates in the point's own unit. */
    public double x() { return d_x; }

    public double y() { return d_y; }

    public double z() { return d_z; }

    public double x(Unit<?> unit) { return conv(d_x, unit); }

    public double y(Unit<?> unit) { return conv(d_y, unit); }

    public double z(Unit<?> unit) { return conv(d_z, unit); }

    /** The point in the given unit. */
    public Point3d getPoint3dValue(Unit<?> unit) {
        return new Point3d(x(unit), y(unit), z(unit));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnitPoint3D)) return false;
        UnitPoint3D p = (UnitPoint3D) o;
        return d_x == p.d_x && d_y == p.d_y && d_z == p.d_z && d_unit.equals(p.d_unit);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(d_x, d_y, d_z, d_unit);
    }
}
