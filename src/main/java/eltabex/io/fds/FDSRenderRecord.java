package eltabex.io.fds;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import thunderheadeng.units.UnitDouble;

/** A record to be written: its type and its fields, in the order they are set. */
public class FDSRenderRecord {

	/** A value already in FDS text, such as a custom FDS prop, written as it is. */
	public static final class Text {

		public final String text;

		public Text(String text) {
			this.text = text;
		}

		@Override
		public boolean equals(Object o) { return o instanceof Text && ((Text) o).text.equals(text); }

		@Override
		public int hashCode() { return text.hashCode(); }

		@Override
		public String toString() { return text; }
	}

	private final FDSRecordSpec d_spec;

	private final Map<String, Object> d_values = new LinkedHashMap<>();

	/** The record's text as it stood in the input, written unchanged; null for a made record. */
	private final String d_verbatim;

	public FDSRenderRecord(FDSRecordSpec spec) {
		this(spec, null);
	}

	private FDSRenderRecord(FDSRecordSpec spec, String verbatim) {
		d_spec = spec;
		d_verbatim = verbatim;
	}

	/** The record as it was read, to be written back as it stood. */
	public static FDSRenderRecord fromParseRecord(FDSParseRecord rec) {
		FDSRenderRecord r = new FDSRenderRecord(rec.getSpec(), rec.getText());
		r.d_values.putAll(rec.getProperties());
		return r;
	}

	public String getType() { return d_spec.type; }

	public FDSRecordSpec getSpec() { return d_spec; }

	/** The fields set, by name. */
	public Map<String, Object> getValues() { return Collections.unmodifiableMap(d_values); }

	public Object getValue(String name) { return d_values.get(name); }

	/** Sets a field; null clears it. */
	public void setValue(String name, Object value) {
		if (value == null) d_values.remove(name);
		else d_values.put(name, value);
	}

	/**
	 * Sets a field; unless writeDefault is set, a value equal to the field's FDS default is left
	 * out.
	 */
	public void setValue(String name, Object value, boolean writeDefault) {
		FDSRecordSpec.Field f = d_spec.fields.get(name);
		if (!writeDefault && f != null && f.def != null && isDefault(f, value)) {
			d_values.remove(name);
		} else {
			setValue(name, value);
		}
	}

	private static boolean isDefault(FDSRecordSpec.Field f, Object value) {
		if (Objects.equals(f.def, value)) return true;
		if (value instanceof Number && f.def instanceof Number) {
			return ((Number) value).doubleValue() == ((Number) f.def).doubleValue();
		}
		if (value instanceof UnitDouble && f.def instanceof UnitDouble) {
			return ((UnitDouble) value).getValue(f.unit) == ((UnitDouble) f.def).getRawValue();
		}
		return false;
	}

	/** The record as FDS text: {@code &TYPE NAME=value, ... /}. */
	public String render(FDSRenderProps props) {
		if (d_verbatim != null) return d_verbatim;
		StringBuilder sb = new StringBuilder("&").append(d_spec.type);
		boolean first = true;
		for (Map.Entry<String, Object> e : d_values.entrySet()) {
			FDSRecordSpec.Field f = d_spec.fields.get(e.getKey());
			Object v = e.getValue();
			String text = v instanceof Text ? ((Text) v).text
				: f != null ? f.renderValue(props, v) : FDSRecordSpec.renderLiteral(props, v);
			sb.append(first ? " " : ", ").append(e.getKey()).append('=').append(text);
			first = false;
		}
		return sb.append('/').toString();
	}
}
