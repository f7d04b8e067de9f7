package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.output.Plot3d;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads the Plot3D quantities of the DUMP record (PLOT3D_QUANTITY, PLOT3D_SPEC_ID) into the
 * model's Plot3d; the other DUMP fields are the simulation parameters' (SimParamsParser). Only
 * the first DUMP record is read, as FDS does.
 */
public class Plot3dParser extends AFDS6Parser {

	/** The DUMP fields the Plot3d holds. */
	static final List<String> FIELDS = Arrays.asList("PLOT3D_QUANTITY", "PLOT3D_SPEC_ID");

	/** A field name with an index, as in VALUE(2) or PLOT3D_QUANTITY(1:5). */
	private static final Pattern INDEXED = Pattern.compile("([A-Z0-9_]+)\\((\\d+)(?::\\d+)?\\)");

	private boolean d_read;

	public Plot3dParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("DUMP");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		// a later DUMP record stays as it is; SimParamsParser warns of it
		if (d_read) return false;
		d_read = true;
		Plot3d p = getContainer().getPlot3d();
		p.setQuantities(strings(readIndexed(rec, FIELDS.get(0))), strings(readIndexed(rec, FIELDS.get(1))));
		flagObjectAdded(p);
		return true;
	}

	private static List<String> strings(List<Object> vals) {
		List<String> out = new ArrayList<>();
		if (vals != null) {
			for (Object v : vals) out.add(v == null ? null : v.toString());
		}
		return out;
	}

	/** Whether the field name is the given field with an index from 1, as in VALUE(2) or VALUE(1:3). */
	static boolean isIndexedOf(String name, String field) {
		Matcher m = INDEXED.matcher(name);
		return m.matches() && m.group(1).equals(field) && Integer.parseInt(m.group(2)) >= 1;
	}

	/**
	 * The values of a field by position (index 0 is FDS index 1), from FIELD and its indexed forms
	 * FIELD(i) and FIELD(i:j); unset positions are null. Null when the record holds the field in no form.
	 */
	static List<Object> readIndexed(FDSParseRecord rec, String field) {
		List<Object> out = null;
		if (rec.contains(field)) out = rec.getList(field, false);
		for (Map.Entry<String, Object> e : rec.getProperties().entrySet()) {
			if (!isIndexedOf(e.getKey(), field)) continue;
			Matcher m = INDEXED.matcher(e.getKey());
			m.matches();
			int pos = Integer.parseInt(m.group(2)) - 1;
			List<?> vals = e.getValue() instanceof List ? (List<?>) e.getValue() : Collections.singletonList(e.getValue());
			if (out == null) out = new ArrayList<>();
			for (Object v : vals) {
				while (out.size() <= pos) out.add(null);
				out.set(pos++, v);
			}
		}
		return out;
	}

	/** Drops the indexed forms of the fields, read by {@link #readIndexed}, from the custom props. */
	static void dropIndexed(ICustomFDSPropsContainer obj, String fdsType, List<String> fields) {
		Map<String, String> props = new LinkedHashMap<>(obj.getCustomFDSProps(fdsType).getProps());
		boolean changed = props.keySet().removeIf(k -> fields.stream().anyMatch(f -> isIndexedOf(k, f)));
		if (changed) obj.setCustomFDSProps(fdsType, CustomFDSProps.get(props));
	}
}
