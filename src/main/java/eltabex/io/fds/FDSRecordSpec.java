package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/** The fields of one FDS record type: their types, FDS units and FDS defaults. */
public class FDSRecordSpec {

	/** The value types of fields. */
	public enum Kind { STRING, LOGICAL, INTEGER, REAL, QUANTITY }

	/** Field count of a field that takes any number of values. */
	public static final int LIST = -1;

	/** One field of a record type. */
	public static class Field {

		public final String name;

		public final Kind kind;

		/** 1 for a single value, the size of a fixed array, or {@link #LIST}. */
		public final int count;

		/** The FDS unit of a quantity; null for other kinds. */
		public final Unit<?> unit;

		/** The FDS default, as parse gives it; null for none. */
		public final Object def;

		public Field(String name, Kind kind, int count, Unit<?> unit, List<String> defLiterals) {
			this.name = name;
			this.kind = kind;
			this.count = count;
			this.unit = unit;
			this.def = defLiterals == null ? null : parse(defLiterals);
		}

		/** A single value, an {@link FDSArray} for a fixed array, or a List for a list field. */
		public Object parse(List<String> literals) {
			List<Object> vals = new ArrayList<>(literals.size());
			for (String lit : literals) {
				vals.add(parseOne(lit));
			}
			if (count == 1) return vals.isEmpty() ? null : vals.get(0);
			if (count == LIST) return Collections.unmodifiableList(vals);
			return new FDSArray(vals.toArray());
		}

		private Object parseOne(String lit) {
			switch (kind) {
				case STRING: return FDSGrammar.unquote(lit);
				case LOGICAL: return FDSGrammar.parseLogical(lit);
				case INTEGER: return (int) Math.round(FDSGrammar.parseNumber(lit));
				case REAL: return FDSGrammar.parseNumber(lit);
				default: return new UnitDouble(FDSGrammar.parseNumber(lit), unit);
			}
		}

		/** The field as FDS text: {@code NAME=value}. */
		public String render(FDSRenderProps props, Object value) {
			return name + '=' + renderValue(props, value);
		}

		/** The FDS text of a value of this field. */
		public String renderValue(FDSRenderProps props, Object value) {
			if (value instanceof FDSArray) value = ((FDSArray) value).asList();
			if (value instanceof List) {
				StringBuilder sb = new StringBuilder();
				for (Object v : (List<?>) value) {
					if (sb.length() > 0) sb.append(',');
					sb.append(renderOne(props, v));
				}
				return sb.toString();
			}
			return renderOne(props, value);
		}

		private String renderOne(FDSRenderProps props, Object v) {
			if (v instanceof UnitDouble) {
				UnitDouble ud = (UnitDouble) v;
				return props.format(unit != null ? ud.getValue(unit) : ud.getRawValue());
			}
			if (kind == Kind.INTEGER && v instanceof Number) return Long.toString(Math.round(((Number) v).doubleValue()));
			return FDSGrammar.renderLiteral(props, v);
		}
	}

	/** The FDS text of a value of a field outside any spec, by the value's own type. */
	public static String renderLiteral(FDSRenderProps props, Object value) {
		return new Field("", Kind.STRING, 1, null, null).renderValue(props, value);
	}

	public final String type;

	/** The fields by name, in FDS order. */
	public final Map<String, Field> fields;

	public FDSRecordSpec(String type, List<Field> fields) {
		this.type = type;
		Map<String, Field> m = new LinkedHashMap<>();
		for (Field f : fields) m.put(f.name, f);
		this.fields = Collections.unmodifiableMap(m);
	}
}
