/*
 * Builds the FDS 6 record specs once, when the class loads. For each record type it reads a
 * field-list resource line by line and parses each line into a field with its kind, count, unit
 * and default. The specs are kept in unmodifiable maps in the order of RECORD_TYPES, and the
 * evacuation map adds its types after the main ones. The UNITS block must run before SPECS is
 * loaded, because parseField looks up every quantity field's unit there.
 */
package eltabex.io.fds.v6;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;

/**
 * The FDS 6 record types and, for the fields the program reads or writes, their types, FDS units
 * and FDS defaults. Resource fields/TYPE.txt lists them a line each: {@code NAME KIND[COUNT] [UNIT] [= default]},
 * KIND being S, L, I, R or Q (quantity), COUNT an array size or * for a list.
 */
public final class FDS6Const {

	private FDS6Const() {}

	/** The record types of FDS 6, in the order FDS reads them. */
	private static final List<String> RECORD_TYPES = Arrays.asList(
		"HEAD", "TIME", "MISC", "DUMP", "RADI", "PRES", "COMB", "CLIP", "MESH", "MULT", "ZONE",
		"RAMP", "TABL", "SPEC", "REAC", "PART", "MATL", "SURF", "HVAC", "CTRL", "PROP", "DEVC",
		"OBST", "GEOM", "HOLE", "VENT", "INIT", "PROF", "ISOF", "BNDF", "SLCF", "TAIL");

	/** The evacuation record types. */
	private static final List<String> EVAC_TYPES = Arrays.asList(
		"PERS", "EXIT", "EVAC", "ENTR", "EVHO", "DOOR", "CORR", "EVSS");

	/** The FDS units by the names the field lists use. */
	private static final Map<String, Unit<?>> UNITS = new HashMap<>();
	static {
		// kW and kJ are built once here and reused by the compound units below.
		Unit<?> kw = SI.KILO(SI.WATT);
		Unit<?> kj = SI.KILO(SI.JOULE);
		Unit<?> m2 = SI.METER.pow(2);
		Unit<?> m3 = SI.METER.pow(3);
		UNITS.put("1", Unit.ONE);
		UNITS.put("m", SI.METER);
		UNITS.put("s", SI.SECOND);
		UNITS.put("C", SI.CELSIUS);
		UNITS.put("K", SI.KELVIN);
		UNITS.put("deg", NonSI.DEGREE_ANGLE);
		UNITS.put("kg", SI.KILOGRAM);
		UNITS.put("kW", kw);
		UNITS.put("kg/m3", SI.KILOGRAM.divide(m3));
		UNITS.put("kg/m2", SI.KILOGRAM.divide(m2));
		UNITS.put("kg/s", SI.KILOGRAM.divide(SI.SECOND));
		UNITS.put("kg/m2/s", SI.KILOGRAM.divide(m2).divide(SI.SECOND));
		UNITS.put("kg/m3/s", SI.KILOGRAM.divide(m3).divide(SI.SECOND));
		UNITS.put("kg/m/s", SI.KILOGRAM.divide(SI.METER).divide(SI.SECOND));
		UNITS.put("kW/m2", kw.divide(m2));
		UNITS.put("kW/m3", kw.divide(m3));
		UNITS.put("kW/m/K", kw.divide(SI.METER).divide(SI.KELVIN));
		UNITS.put("W/m/K", SI.WATT.divide(SI.METER).divide(SI.KELVIN));
		UNITS.put("kW/m2/K", kw.divide(m2).divide(SI.KELVIN));
		UNITS.put("kJ/kg", kj.divide(SI.KILOGRAM));
		UNITS.put("kJ/kg/K", kj.divide(SI.KILOGRAM).divide(SI.KELVIN));
		UNITS.put("kJ/mol", kj.divide(SI.MOLE));
		UNITS.put("g/mol", SI.GRAM.divide(SI.MOLE));
		UNITS.put("m/s", SI.METER.divide(SI.SECOND));
		UNITS.put("m2/s", m2.divide(SI.SECOND));
		UNITS.put("m3/s", m3.divide(SI.SECOND));
		UNITS.put("1/s", Unit.ONE.divide(SI.SECOND));
		UNITS.put("1/m", Unit.ONE.divide(SI.METER));
	}

	/**
	 * This is declared after the UNITS block because static initialisers run in textual order.
	 * Moved above it, parseField would find no unit for any Q field and throw during class
	 * initialisation.
	 */
	private static final Map<String, FDSRecordSpec> SPECS = load(RECORD_TYPES);

	private static final Map<String, FDSRecordSpec> SPECS_EVAC;
	static {
		// SPECS is copied first so the main types keep their order and the evacuation types
		// follow. The two type lists share no name, so nothing is replaced.
		Map<String, FDSRecordSpec> m = new LinkedHashMap<>(SPECS);
		m.putAll(load(EVAC_TYPES));
		SPECS_EVAC = Collections.unmodifiableMap(m);
	}

	/** The record specs by type; with evac, the evacuation record types too. */
	public static Map<String, FDSRecordSpec> getRecordSpecs(boolean evac) {
		return evac ? SPECS_EVAC : SPECS;
	}

	/** An empty record of the given type, to be filled and written. */
	public static FDSRenderRecord newRenderRecord(String type) {
		// The lookup uses SPECS_EVAC so evacuation types get their spec too. An unknown type gets
		// a spec with no fields; its record then keeps every value set, even with writeDefault
		// false, and renders each value by renderLiteral.
		FDSRecordSpec spec = SPECS_EVAC.get(type);
		return new FDSRenderRecord(spec != null ? spec : new FDSRecordSpec(type, Collections.emptyList()));
	}

	private static Map<String, FDSRecordSpec> load(List<String> types) {
		Map<String, FDSRecordSpec> out = new LinkedHashMap<>();
		for (String type : types) {
			out.put(type, new FDSRecordSpec(type, readFields(type)));
		}
		return Collections.unmodifiableMap(out);
	}

	private static List<FDSRecordSpec.Field> readFields(String type) {
		List<FDSRecordSpec.Field> fields = new ArrayList<>();
		// The path is relative to this class's package, so HEAD's list is the resource
		// fields/HEAD.txt beside FDS6Const. A missing file yields a spec with no fields, not an
		// error.
		InputStream in = FDS6Const.class.getResourceAsStream("fields/" + type + ".txt");
		if (in == null) return fields;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				fields.add(parseField(type, line));
			}
		} catch (IOException e) {
			// Reading runs inside a static initialiser, which cannot throw a checked exception, so
			// the IOException is rethrown unchecked.
			throw new UncheckedIOException(e);
		}
		return fields;
	}

	/** One line of a field list. */
	private static FDSRecordSpec.Field parseField(String type, String line) {
		// The default is split at the first '='. For example, "T_END Q s = 1" gives head "T_END Q
		// s" and default ["1"]. Defaults stay as trimmed strings, one per comma-separated item.
		int eq = line.indexOf('=');
		String head = (eq < 0 ? line : line.substring(0, eq)).trim();
		List<String> def = null;
		if (eq >= 0) {
			def = new ArrayList<>();
			for (String s : line.substring(eq + 1).split(",")) def.add(s.trim());
		}
		// parts[0] is the name, parts[1] the kind and count, and parts[2] the unit, which only Q
		// lines need. A line with a single token throws ArrayIndexOutOfBoundsException.
		String[] parts = head.split("\\s+");
		String kindText = parts[1];
		FDSRecordSpec.Kind kind;
		switch (kindText.charAt(0)) {
			case 'S': kind = FDSRecordSpec.Kind.STRING; break;
			case 'L': kind = FDSRecordSpec.Kind.LOGICAL; break;
			case 'I': kind = FDSRecordSpec.Kind.INTEGER; break;
			case 'R': kind = FDSRecordSpec.Kind.REAL; break;
			case 'Q': kind = FDSRecordSpec.Kind.QUANTITY; break;
			default: throw new IllegalStateException(type + ": " + line);
		}
		String countText = kindText.substring(1);
		// For example, "R6" gives 6, "S*" gives LIST and a bare "I" gives 1. A count that is
		// neither '*' nor digits throws NumberFormatException.
		int count = countText.isEmpty() ? 1 : countText.equals("*") ? FDSRecordSpec.LIST : Integer.parseInt(countText);
		Unit<?> unit = null;
		if (kind == FDSRecordSpec.Kind.QUANTITY) {
			// A unit is read only for Q fields. A unit name absent from UNITS fails the whole
			// class load.
			unit = UNITS.get(parts[2]);
			if (unit == null) throw new IllegalStateException(type + ": unit " + parts[2]);
		}
		return new FDSRecordSpec.Field(parts[0], kind, count, unit, def);
	}
}
