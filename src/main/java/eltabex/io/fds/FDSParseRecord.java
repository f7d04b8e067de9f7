package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/**
 * One record read from FDS input: its type, its typed fields, its comment and its text as it
 * stood. Getters with useDefault give the field's FDS default when the record lacks it.
 */
public class FDSParseRecord {

	private final String d_type;

	private final Map<String, Object> d_props;

	private final FDSRecordSpec d_spec;

	private final String d_comment;

	private final String d_text;

	private final String d_source;

	private Runnable d_additionalRec;

	public FDSParseRecord(String type, Map<String, Object> props, FDSRecordSpec spec, String comment, String text, String source) {
		d_type = type;
		d_props = props;
		d_spec = spec;
		d_comment = comment;
		d_text = text;
		d_source = source;
	}

	public String getType() { return d_type; }

	/** The fields the record sets, by name. */
	public Map<String, Object> getProperties() { return Collections.unmodifiableMap(d_props); }

	public FDSRecordSpec getSpec() { return d_spec; }

	/** The text after the record's closing slash on its line. */
	public String getComment() { return d_comment; }

	/** The record as it stood in the input. */
	public String getText() { return d_text; }

	/** Where the record stood: file and line. */
	public String getSource() { return d_source; }

	/** Work to run after every parser has processed its records, or null. */
	public Runnable getAdditionalRec() { return d_additionalRec; }

	public void setAdditionalRecord(Runnable r) { d_additionalRec = r; }

	public boolean contains(String name) { return d_props.containsKey(name); }

	/** The value the record sets, or null. */
	public Object get(String name) { return d_props.get(name); }

	/** The value the record sets, else the FDS default when useDefault is set, else null. */
	public Object get(String name, boolean useDefault) {
		Object v = d_props.get(name);
		if (v == null && useDefault) {
			FDSRecordSpec.Field f = d_spec.fields.get(name);
			if (f != null) v = f.def;
		}
		return v;
	}

	private Object first(String name, boolean useDefault) {
		Object v = get(name, useDefault);
		if (v instanceof List) return ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
		if (v instanceof FDSArray) return ((FDSArray) v).size() == 0 ? null : ((FDSArray) v).get(0);
		return v;
	}

	public String getString(String name) { return getString(name, false); }

	public String getString(String name, boolean useDefault) {
		Object v = first(name, useDefault);
		return v == null ? null : v.toString();
	}

	public double getDouble(String name) { return getDouble(name, false); }

	/** The value as a number; 0 when absent. */
	public double getDouble(String name, boolean useDefault) {
		return toDouble(first(name, useDefault));
	}

	public int getInteger(String name) { return getInteger(name, false); }

	/** The value as a whole number; 0 when absent. */
	public int getInteger(String name, boolean useDefault) {
		return (int) Math.round(toDouble(first(name, useDefault)));
	}

	public boolean getBoolean(String name) { return getBoolean(name, false); }

	/** The value as a logical; false when absent. */
	public boolean getBoolean(String name, boolean useDefault) {
		Object v = first(name, useDefault);
		if (v instanceof Boolean) return (Boolean) v;
		return v != null && FDSGrammar.parseLogical(v.toString());
	}

	public UnitDouble getUnitDouble(String name) { return getUnitDouble(name, false); }

	/** The value with its FDS unit, or null. */
	public UnitDouble getUnitDouble(String name, boolean useDefault) {
		Object v = first(name, useDefault);
		if (v == null || v instanceof UnitDouble) return (UnitDouble) v;
		FDSRecordSpec.Field f = d_spec.fields.get(name);
		return new UnitDouble(toDouble(v), f != null && f.unit != null ? f.unit : Unit.ONE);
	}

	/** The values as a new, modifiable list; absent: empty with useDefault, else null. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String name, boolean useDefault) {
		Object v = get(name, useDefault);
		if (v == null) return useDefault ? new ArrayList<>() : null;
		return asList(v);
	}

	/** A value, one or several, as a new, modifiable list. */
	@SuppressWarnings("unchecked")
	static <T> List<T> asList(Object v) {
		if (v instanceof List) return new ArrayList<>((List<T>) v);
		if (v instanceof FDSArray) return new ArrayList<>((List<T>) ((FDSArray) v).asList());
		List<T> l = new ArrayList<>();
		l.add((T) v);
		return l;
	}

	/** The values as an array, or null. */
	public FDSArray getArray(String name, boolean useDefault) {
		Object v = get(name, useDefault);
		if (v == null || v instanceof FDSArray) return (FDSArray) v;
		return new FDSArray(getList(name, useDefault).toArray());
	}

	private static double toDouble(Object v) {
		if (v == null) return 0;
		if (v instanceof Number) return ((Number) v).doubleValue();
		if (v instanceof UnitDouble) return ((UnitDouble) v).getRawValue();
		if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
		return FDSGrammar.parseNumber(v.toString());
	}

	@Override
	public String toString() { return d_text; }
}
