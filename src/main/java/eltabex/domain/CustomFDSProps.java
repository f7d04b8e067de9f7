package eltabex.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FDS fields that an object's own properties don't cover, kept as field name to FDS text
 * (".TRUE.", "'ID'", "1.5") and written back unchanged.
 */
public final class CustomFDSProps implements Serializable {

	private static final long serialVersionUID = 1L;

	/** No custom fields. */
	public static final CustomFDSProps EMPTY = new CustomFDSProps(Collections.emptyMap());

	private final Map<String, String> d_props;

	private CustomFDSProps(Map<String, String> props) {
		d_props = props;
	}

	/** The props holding a copy of the given fields, in their order. */
	public static CustomFDSProps get(Map<String, String> props) {
		// An empty map always yields the shared EMPTY. Others are copied into insertion order and
		// wrapped, so later changes to the caller's map are not seen.
		return props.isEmpty() ? EMPTY
			: new CustomFDSProps(Collections.unmodifiableMap(new LinkedHashMap<>(props)));
	}

	/** The fields of both; where both hold a field, the first one's value is kept. */
	public static CustomFDSProps union(CustomFDSProps a, CustomFDSProps b) {
		// b goes in first and a then overwrites it. E.g. a={X=1}, b={X=2, Y=3} gives {X=1, Y=3},
		// keeping b's key order.
		Map<String, String> m = new LinkedHashMap<>(b.d_props);
		m.putAll(a.d_props);
		return get(m);
	}

	/** The fields, field name to FDS text; not modifiable. */
	public Map<String, String> getProps() { return d_props; }

	public boolean isEmpty() { return d_props.isEmpty(); }

	private Object readResolve() {
		// Keeps EMPTY a single shared instance after deserialization.
		return d_props.isEmpty() ? EMPTY : this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomFDSProps && d_props.equals(((CustomFDSProps) o).d_props);
	}

	@Override
	public int hashCode() { return d_props.hashCode(); }

	@Override
	public String toString() { return d_props.toString(); }
}
