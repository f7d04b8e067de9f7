package eltabex.domain.variant;

import java.io.Serializable;
import java.util.Objects;

/** A property value that is the FDS default, a constant or a ramp. Instances are immutable. */
public final class Variant implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kinds of value. */
	public enum Type { DEFAULT, CONSTANT, RAMP }

	/** The FDS default: no value written. */
	public static final Variant DEFAULT = new Variant(Type.DEFAULT, null);

	private final Type d_type;

	/** The constant (a UnitDouble) or the ramp; null for the default. */
	public final Object val;

	private Variant(Type type, Object val) {
		d_type = type;
		this.val = val;
	}

	/** A constant value. */
	public static Variant constant(Object val) {
		return new Variant(Type.CONSTANT, val);
	}

	/** A value that follows a ramp. */
	public static Variant ramp(Object ramp) {
		return new Variant(Type.RAMP, ramp);
	}

	public Type getType() { return d_type; }

	public boolean isDefault() { return d_type == Type.DEFAULT; }

	public boolean isConstant() { return d_type == Type.CONSTANT; }

	public boolean isRamp() { return d_type == Type.RAMP; }

	/**
	 * Deserialization would otherwise make a second default instance. Returning DEFAULT keeps
	 * isDefault() and == DEFAULT in agreement for values read from a file.
	 */
	private Object readResolve() {
		return d_type == Type.DEFAULT ? DEFAULT : this;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs both type and value, so constant(null) differs from DEFAULT although both
		// hold null.
		return o instanceof Variant && d_type == ((Variant) o).d_type && Objects.equals(val, ((Variant) o).val);
	}

	@Override
	public int hashCode() {
		return 31 * d_type.hashCode() + Objects.hashCode(val);
	}

	@Override
	public String toString() {
		return isDefault() ? "DEFAULT" : d_type + "(" + val + ")";
	}
}
