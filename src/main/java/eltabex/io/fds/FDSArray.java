package eltabex.io.fds;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The values of a fixed-size array field, such as XB or SURF_ID6. */
public final class FDSArray {

	private final Object[] d_values;

	public FDSArray(Object... values) {
		d_values = values.clone();
	}

	public Object get(int i) { return d_values[i]; }

	public int size() { return d_values.length; }

	public List<Object> asList() { return Collections.unmodifiableList(Arrays.asList(d_values)); }

	@Override
	public boolean equals(Object o) {
		return o instanceof FDSArray && Arrays.equals(d_values, ((FDSArray) o).d_values);
	}

	@Override
	public int hashCode() { return Arrays.hashCode(d_values); }

	@Override
	public String toString() { return Arrays.toString(d_values); }
}
