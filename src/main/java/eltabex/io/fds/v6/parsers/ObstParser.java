package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.BlockGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

/**
 * Reads OBST records into box obstructions: XB, the surfaces (SURF_ID, SURF_IDS or SURF_ID6),
 * COLOR or RGB, the options, BULK_DENSITY, the DEVC_ID or CTRL_ID input and MULT_ID copies.
 */
public class ObstParser extends AFDSObjParser {

	/** The OBST option fields, in the order of {@link #OPTION_BITS}. */
	private static final String[] OPTION_FIELDS = { "THICKEN", "PERMIT_HOLE", "ALLOW_VENT", "BNDF_OBST", "OUTLINE", "REMOVABLE" };

	/** The obstruction option of each of {@link #OPTION_FIELDS}. */
	private static final int[] OPTION_BITS = { IObstruction.OPTION_THICKEN, IObstruction.OPTION_PERMIT_HOLE,
		IObstruction.OPTION_ALLOW_VENT, IObstruction.OPTION_BNDF_OBST, IObstruction.OPTION_OUTLINE,
		IObstruction.OPTION_REMOVABLE };

	/** FDS colour names; a name not here is kept in the custom props. */
	private static final Map<String, Color> COLORS = new HashMap<>();
	static {
		// Entries come in fours: a name, then red, green and blue. A missing number or a
		// non-Integer entry makes the casts in the loop below fail while the class initialises.
		Object[] named = {
			"BLACK", 0, 0, 0, "WHITE", 255, 255, 255, "RED", 255, 0, 0, "BLUE", 0, 0, 255,
			"YELLOW", 255, 255, 0, "CYAN", 0, 255, 255, "MAGENTA", 255, 0, 255, "ORANGE", 255, 165, 0,
			"BROWN", 165, 42, 42, "PINK", 255, 192, 203, "GOLD", 255, 215, 0, "VIOLET", 238, 130, 238,
			"TAN", 210, 180, 140, "BEIGE", 245, 245, 220, "NAVY", 0, 0, 128, "KHAKI", 240, 230, 140,
			"SALMON", 250, 128, 114, "CORAL", 255, 127, 80, "CHOCOLATE", 210, 105, 30,
			"IVORY", 255, 255, 240, "LAVENDER", 230, 230, 250, "TOMATO", 255, 99, 71,
			"TURQUOISE", 64, 224, 208, "WHEAT", 245, 222, 179, "SIENNA", 160, 82, 45,
			"AQUAMARINE", 127, 255, 212, "CHARTREUSE", 127, 255, 0, "FOREST GREEN", 34, 139, 34,
			"SKY BLUE", 135, 206, 235, "STEEL BLUE", 70, 130, 180, "ROYAL BLUE", 65, 105, 225 };
		for (int i = 0; i < named.length; i += 4) {
			COLORS.put((String) named[i], new Color((Integer) named[i + 1], (Integer) named[i + 2], (Integer) named[i + 3]));
		}
	}

	private final PinConnParser d_pinConns;

	/** simParser is unused: the default surface comes from the model's settings. */
	public ObstParser(FDS6ParsingInfo parsingInfo, PinConnParser pinConns, SimParamsParser simParser) {
		super(parsingInfo);
		d_pinConns = pinConns;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("OBST");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		AABoxGeom xb = parseXBGeom(rec, "OBST", "XB", true);
		if (xb == null) return false;

		Obstruction obst = new Obstruction(parseObjName(rec, intl("Obstruction")),
			GeomNodeUtil.newNode(new BlockGeom(xb.min, xb.max, (short) 0)), GeomUtil.optimize(parseSurfaces(rec)));
		// This runs after the obstruction exists because parseColor can hide it or keep COLOR or
		// RGB in its custom props.
		Color color = parseColor(rec, obst);
		if (color != null) obst.setColors(GeomUtil.optimize(new Color[] { color }));
		// OPTION_FIELDS and OPTION_BITS pair by index. Only options present in the record are set,
		// and absent ones keep the obstruction's own value.
		for (int i = 0; i < OPTION_FIELDS.length; i++) {
			if (rec.contains(OPTION_FIELDS[i])) obst.setOptions(OPTION_BITS[i], rec.getBoolean(OPTION_FIELDS[i]));
		}
		UnitDouble density = rec.getUnitDouble("BULK_DENSITY");
		if (density != null) obst.setBulkDensity(density);

		// Custom props, the MULT_ID copies and the DEVC_ID or CTRL_ID input are all applied there,
		// to every copy.
		addWithCopies(this, rec, Collections.singletonList(obst), d_pinConns);
		return true;
	}

	/**
	 * The surfaces of the faces: SURF_ID6 (x-min, x-max, y-min, y-max, z-min, z-max), else SURF_IDS
	 * (top, sides, bottom), else SURF_ID for all, else the default surface.
	 */
	private Surface[] parseSurfaces(FDSParseRecord rec) {
		List<String> given = new ArrayList<>();
		// The array order is the priority: SURF_ID6 wins over SURF_IDS, which wins over SURF_ID.
		for (String f : new String[] { "SURF_ID6", "SURF_IDS", "SURF_ID" }) {
			if (rec.contains(f)) given.add(f);
		}
		if (given.isEmpty()) return new Surface[] { getDefaultMat() };
		if (given.size() > 1) {
			// The warning lists every field given, and the highest-priority one is used.
			addWarning(rec, String.format(intl("Only one of %s should be specified."), String.join(", ", given)),
				String.format(intl("Using %s."), given.get(0)));
		}
		switch (given.get(0)) {
			case "SURF_ID6":
				return surfaces(rec, "SURF_ID6", 0, 1, 2, 3, 4, 5);
			case "SURF_IDS":
				// faces x-min, x-max, y-min, y-max take the sides, z-min the bottom, z-max the top
				return surfaces(rec, "SURF_IDS", 1, 1, 1, 1, 2, 0);
			default:
				return surfaces(rec, "SURF_ID", 0);
		}
	}

	/** The surfaces named by the given entries of the field; a missing entry gives the default. */
	private Surface[] surfaces(FDSParseRecord rec, String field, int... entries) {
		List<Object> names = rec.getList(field, false);
		Predicate<Surface> filter = Obstruction.getSurfaceFilter();
		Surface[] out = new Surface[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// An index past the end of the list, or a null entry, takes the default surface.
			// Example: SURF_IDS with two names gives the default to z-min, the bottom.
			Object name = entries[i] < names.size() ? names.get(entries[i]) : null;
			// Only surfaces that pass the obstruction's filter are asked for.
			out[i] = name == null ? getDefaultMat() : getSurfaceSafe(rec, name.toString(), filter);
		}
		return out;
	}

	/**
	 * The colour of RGB, or of a known COLOR name, which FDS takes over RGB; null for none.
	 * COLOR='INVISIBLE' hides the object; other names and bad RGBs are kept in the custom props.
	 */
	private Color parseColor(FDSParseRecord rec, AFDSObject obj) {
		Color color = null;
		// RGB is read first so that a known COLOR name below overwrites it. INVISIBLE or an
		// unknown name leaves the RGB colour in place.
		FDSArray rgb = rec.getArray("RGB", false);
		if (rgb != null) {
			color = toColor(rgb);
			if (color == null) {
				addWarning(rec, String.format(intl("%s is not a colour."), "RGB"), String.format(intl("Keeping %s as it stands."), "RGB"));
				keepAsCustom(obj, rec, "RGB");
			}
		}
		String name = rec.getString("COLOR");
		if (name != null) {
			// Case and surrounding spaces are ignored, so ' forest green ' matches FOREST GREEN.
			String key = name.trim().toUpperCase();
			if (key.equals("INVISIBLE")) {
				obj.setVisible(false);
			} else if (COLORS.containsKey(key)) {
				color = COLORS.get(key);
			} else {
				keepAsCustom(obj, rec, "COLOR");
			}
		}
		return color;
	}

	/** Three numbers from 0 to 255 as a colour, else null. */
	private static Color toColor(FDSArray rgb) {
		if (rgb.size() != 3) return null;
		int[] c = new int[3];
		for (int i = 0; i < 3; i++) {
			if (!(rgb.get(i) instanceof Number)) return null;
			double v = ((Number) rgb.get(i)).doubleValue();
			// The range is checked before rounding, so 255.4 gives 255 while 255.6 and -0.4 give
			// null.
			if (v < 0 || v > 255) return null;
			c[i] = (int) Math.round(v);
		}
		return new Color(c[0], c[1], c[2]);
	}

	// shared with HoleParser and VentParser

	/** The record's ID, else its comment, else the given name. */
	static String parseObjName(FDSParseRecord rec, String def) {
		String id = rec.getString("ID");
		// A blank ID falls back to the comment. A blank comment then falls back to def.
		if ((id == null || id.trim().isEmpty()) && rec.getComment() != null) id = rec.getComment();
		return id == null || id.trim().isEmpty() ? def : id.trim();
	}

	/** Adds the objects or their MULT_ID copies (grouped if several) with custom props and input; an unknown MULT_ID is kept. */
	static void addWithCopies(AFDSObjParser parser, FDSParseRecord rec, List<? extends AFDSObject> objs, PinConnParser pins) {
		// The record is still processed when both fields are given; only a warning is added.
		if (rec.contains("DEVC_ID") && rec.contains("CTRL_ID")) {
			parser.addWarning(rec, String.format(intl("Only %1$s or %2$s should be specified."), "DEVC_ID", "CTRL_ID"),
				String.format(intl("Ignoring %s."), "CTRL_ID"));
		}
		String multId = rec.getString("MULT_ID");
		// This is decided before the copies are made. Every object then keeps a MULT_ID that names
		// no MULT record read.
		boolean keepMult = multId != null && parser.getParsingInfo().getMult(multId) == null;
		// Several objects are grouped under the first one's name. A single object takes the group
		// that applyMult returns, if any.
		String group = objs.size() > 1 ? objs.get(0).getName() : null;
		List<IPyroObject> all = new ArrayList<>();
		for (AFDSObject obj : objs) {
			Pair<String, List<? extends IPyroObject>> copies = parser.applyMult(rec, "MULT_ID", obj);
			if (copies.v1 != null && group == null) group = copies.v1;
			all.addAll(copies.v2);
		}
		for (IPyroObject o : all) {
			AFDSObject obj = (AFDSObject) o;
			parser.parseCustomFDSProps(obj, rec);
			if (keepMult) parser.keepAsCustom(obj, rec, "MULT_ID");
			parser.markSingleInputForRetrieval(rec, obj, pins, "DEVC_ID", "CTRL_ID");
		}
		parser.addObjects(group, all);
	}
}
