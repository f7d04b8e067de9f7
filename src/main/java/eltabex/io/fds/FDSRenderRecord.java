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

	/**
	 * Fields are written in the order they were first set. Setting a field again keeps its old
	 * position, since LinkedHashMap keeps insertion order on replace.
	 */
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
		// The values read are copied for the getters, but render writes the verbatim text
		// regardless of fields set later.
		r.d_values.putAll(rec.getProperties());
		return r;
	}

	/** The text written after the record's closing slash; empty for none. */
	private String d_comment = "";

	public String getType() { return d_spec.type; }

	/** Whether no field is set. */
	public boolean empty() { return d_values.isEmpty(); }

	/** Sets the text written after the record's closing slash; null for none. */
	public void setComment(String comment) {
		// Keeping the comment non-null lets render test only isEmpty.
		d_comment = comment == null ? "" : comment;
	}

	/** The fields set, by name. */
	public Map<String, Object> getProperties() { return Collections.unmodifiableMap(d_values); }

	public boolean contains(String name) { return d_values.containsKey(name); }

	/** The text of a field set as a string, or null. */
	public String getString(String name) {
		Object v = d_values.get(name);
		return v == null ? null : v.toString();
	}

	public Object getValue(String name) { return d_values.get(name); }

	/** Sets a field; null clears it. */
	public void setValue(String name, Object value) {
		if (value == null) d_values.remove(name);
		else d_values.put(name, value);
	}

	/** Sets a field; unless writeDefault, a value equal to the FDS default is left out. */
	public void setValue(String name, Object value, boolean writeDefault) {
		FDSRecordSpec.Field f = d_spec.fields.get(name);
		// Only fields the spec knows and gives a default can be left out. Setting the default also
		// removes any value set before.
		if (!writeDefault && f != null && f.def != null && isDefault(f, value)) {
			d_values.remove(name);
		} else {
			setValue(name, value);
		}
	}

	private static boolean isDefault(FDSRecordSpec.Field f, Object value) {
		if (Objects.equals(f.def, value)) return true;
		if (value instanceof Number && f.def instanceof Number) {
			// Numbers compare by double value, so an Integer 1 matches a default of 1.0.
			return ((Number) value).doubleValue() == ((Number) f.def).doubleValue();
		}
		if (value instanceof UnitDouble && f.def instanceof UnitDouble) {
			// The value is converted to the field's FDS unit and compared with the default's raw
			// value, so the default must be held in that unit.
			return ((UnitDouble) value).getValue(f.unit) == ((UnitDouble) f.def).getRawValue();
		}
		return false;
	}

	/** The record as FDS text, one field a line with the props' multi-line setting. */
	public String render(FDSRenderProps props) {
		// A read record is written exactly as it stood; its comment and any fields set later are
		// not written.
		if (d_verbatim != null) return d_verbatim;
		StringBuilder sb = new StringBuilder("&").append(d_spec.type);
		// In multi-line mode each field after the first goes on its own line, indented six spaces.
		String sep = props.isRenderMultiLine() ? "," + System.lineSeparator() + "      " : ", ";
		boolean first = true;
		for (Map.Entry<String, Object> e : d_values.entrySet()) {
			FDSRecordSpec.Field f = d_spec.fields.get(e.getKey());
			Object v = e.getValue();
			// Text values are written as they are; a field outside the spec is written by its
			// value's own type.
			String text = v instanceof Text ? ((Text) v).text
				: f != null ? f.renderValue(props, v) : FDSRecordSpec.renderLiteral(props, v);
			// The first field follows the type after a space, the rest after sep, as in &TYPE A=1,
			// B=2/.
			sb.append(first ? " " : sep).append(e.getKey()).append('=').append(text);
			first = false;
		}
		sb.append('/');
		if (!d_comment.isEmpty()) sb.append(' ').append(d_comment);
		return sb.toString();
	}
}
