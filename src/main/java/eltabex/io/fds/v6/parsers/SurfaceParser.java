package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.mat.BCMaterial;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.GeneralSurfDesc;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.units.UnitDouble;

/**
 * Reads SURF records into the model's surfaces: color (RGB, COLOR, TRANSPARENCY), texture
 * (TEXTURE_MAP, TEXTURE_WIDTH, TEXTURE_HEIGHT), burning (HRRPUA or MLRPUA, RAMP_Q, TAU_Q) and
 * species injection (SPEC_ID with MASS_FLUX or MASS_FRACTION, RAMP_MF). A surface whose materials
 * (MATL_ID) release fuel through their reactions gets a general description. Every other field,
 * and any of these it can't use, stays on the surface as a custom FDS prop.
 */
public class SurfaceParser extends AFDS6Parser {

	/** Unit code of the ramps that scale a value: dimensionless. */
	static final int FRACTION_UNIT = 28;

	/** The display colors of FDS color names; a name not here keeps the default color. */
	private static final Map<String, Color> COLORS = new HashMap<>();
	static {
		COLORS.put("BLACK", Color.BLACK);
		COLORS.put("WHITE", Color.WHITE);
		COLORS.put("RED", Color.RED);
		COLORS.put("GREEN", Color.GREEN);
		COLORS.put("BLUE", Color.BLUE);
		COLORS.put("YELLOW", Color.YELLOW);
		COLORS.put("CYAN", Color.CYAN);
		COLORS.put("MAGENTA", Color.MAGENTA);
		COLORS.put("GRAY", Color.GRAY);
		COLORS.put("SILVER", new Color(192, 192, 192));
		COLORS.put("ORANGE", new Color(255, 165, 0));
		COLORS.put("BROWN", new Color(165, 42, 42));
		COLORS.put("PINK", new Color(255, 192, 203));
		COLORS.put("PURPLE", new Color(128, 0, 128));
		COLORS.put("NAVY", new Color(0, 0, 128));
		COLORS.put("MAROON", new Color(128, 0, 0));
		COLORS.put("OLIVE", new Color(128, 128, 0));
		COLORS.put("TEAL", new Color(0, 128, 128));
		// Alpha 0 here makes parseColor keep INVISIBLE fully transparent whatever TRANSPARENCY
		// says.
		COLORS.put("INVISIBLE", new Color(0, 0, 0, 0));
	}

	/**
	 * @param zoneParser the parse's pressure zones; LEAK_PATH stays as written, so it is not
	 *     needed here
	 */
	public SurfaceParser(FDS6ParsingInfo parsingInfo, ZoneParser zoneParser) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("SURF");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String name = parseName(rec, "ID", Surface.class);
		// A surface named like one FDS predefines is declined, not renamed.
		if (PredefSurf.fromFDSName(name) != null) {
			addWarning(rec, String.format(intl("Surface %s is predefined by FDS."), name),
				intl("Adding to additional records section."));
			return false;
		}
		Surface surf = new Surface(name);
		int status = existsStatus(rec, surf, Surface.class);
		if (status != 0) return convertToReturn(status);

		// Collects the fields taken into the model; keepUnread keeps every other field as a custom
		// prop.
		Set<String> read = new HashSet<>();
		read.add("ID");
		parseColor(rec, surf, read);
		parseTexture(rec, surf, read);
		parseBurner(rec, surf, read);
		// Runs after parseBurner, so a burner description takes precedence over the general one.
		if (surf.getSurfDesc() == null && releasesFuel(rec)) surf.setSurfDesc(new GeneralSurfDesc());
		parseSpecInjection(rec, surf, read);

		keepUnread(surf, rec, read);
		parseCustomFDSProps(surf, rec);

		getContainer().getSurfaceMgr().add(surf);
		flagObjectAdded(surf);
		return true;
	}

	private void parseColor(FDSParseRecord rec, Surface surf, Set<String> read) {
		int alpha = 255;
		if (rec.contains("TRANSPARENCY")) {
			// TRANSPARENCY is clamped to 0..1 and scaled; for example, 0.5 gives round(127.5) =
			// 128.
			alpha = (int) Math.round(255 * Math.max(0, Math.min(1, rec.getDouble("TRANSPARENCY"))));
			read.add("TRANSPARENCY");
		}
		if (rec.contains("COLOR")) {
			String colorName = rec.getString("COLOR");
			// Upper-cased so "red" matches. An unknown name keeps the default color but still
			// keeps its name.
			Color c = COLORS.getOrDefault(colorName.toUpperCase(), Surface.DEFAULT_COLOR);
			surf.setColorName(colorName, withAlpha(c, c.getAlpha() == 0 ? 0 : alpha));
			read.add("COLOR");
			// COLOR takes precedence over RGB; RGB is not marked read, so it stays as a custom
			// field.
			return;
		}
		FDSArray rgb = rec.getArray("RGB", true);
		if (rgb == null || rgb.size() != 3 || !(rgb.get(0) instanceof Number && rgb.get(1) instanceof Number && rgb.get(2) instanceof Number)) {
			addWarning(rec, intl("RGB must give three numbers."), intl("Keeping RGB as an additional field."));
			// The default color still takes the TRANSPARENCY alpha, and RGB stays unread.
			surf.setColor(withAlpha(Surface.DEFAULT_COLOR, alpha));
			return;
		}
		surf.setColor(new Color(channel(rgb.get(0)), channel(rgb.get(1)), channel(rgb.get(2)), alpha));
		read.add("RGB");
	}

	private static int channel(Object v) {
		// Rounds and clamps to 0..255: 127.6 gives 128, 300 gives 255 and -3 gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(((Number) v).doubleValue())));
	}

	private static Color withAlpha(Color c, int alpha) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}

	private void parseTexture(FDSParseRecord rec, Surface surf, Set<String> read) {
		if (!rec.contains("TEXTURE_MAP")) return;
		UnitDouble w = rec.getUnitDouble("TEXTURE_WIDTH", true);
		UnitDouble h = rec.getUnitDouble("TEXTURE_HEIGHT", true);
		// FDS reads a relative TEXTURE_MAP from the input file's folder
		String map = rec.getString("TEXTURE_MAP"), source = getParsingInfo().getSource();
		// For example, "wood.png" with source "/m/in.fds" becomes "/m/wood.png". Without a source
		// the path stays as written.
		if (source != null && !new File(map).isAbsolute()) map = new File(new File(source).getParent(), map).getPath();
		// Takes surf.getColor() as it is now, so parseColor must run before this.
		surf.setAppearance(new Material(surf.getName(), surf.getColor(), map, w, h));
		read.add("TEXTURE_MAP");
		// The width and height are marked read even when absent.
		read.add("TEXTURE_WIDTH");
		read.add("TEXTURE_HEIGHT");
	}

	private void parseBurner(FDSParseRecord rec, Surface surf, Set<String> read) {
		boolean hrr = rec.contains("HRRPUA");
		boolean mlr = rec.contains("MLRPUA");
		if (!hrr && !mlr) return;
		if (hrr && mlr) {
			// HRRPUA wins; MLRPUA is left unread and stays as a custom field.
			addWarning(rec, String.format(intl("Only %1$s or %2$s should be specified."), "HRRPUA", "MLRPUA"),
				String.format(intl("Keeping %s as an additional field."), "MLRPUA"));
		}
		String field = hrr ? "HRRPUA" : "MLRPUA";
		read.add(field);
		Ramp ramp = null;
		if (rec.contains("RAMP_Q")) {
			ramp = findRamp(rec, "RAMP_Q");
			// A RAMP_Q that is not found stays unread, and the burner is built without a ramp.
			if (ramp != null) read.add("RAMP_Q");
		}
		UnitDouble tau = rec.getUnitDouble("TAU_Q");
		if (tau != null) read.add("TAU_Q");
		surf.setSurfDesc(new BurnerSurfDesc(hrr ? BurnerSurfDesc.RateType.HRRPUA : BurnerSurfDesc.RateType.MLRPUA,
			rec.getUnitDouble(field), ramp, tau));
	}

	/**
	 * Whether a material the record names (MATL_ID, or its indexed forms) makes a gas by its
	 * reaction that is neither a component of air nor a combustion product. The materials are
	 * read before the surfaces.
	 */
	private boolean releasesFuel(FDSParseRecord rec) {
		for (String field : rec.getProperties().keySet()) {
			// Matches MATL_ID and its indexed forms, such as MATL_ID(1,1).
			if (!field.equals("MATL_ID") && !field.startsWith("MATL_ID(")) continue;
			for (Object id : rec.getList(field, false)) {
				BCMaterial matl = id == null ? null : getContainer().getMaterialMgr().get(id.toString());
				if (matl == null || matl.getByproducts() == null) continue;
				for (Map.Entry<ExSpec, Double> e : matl.getByproducts().getSpecies().entrySet()) {
					String name = e.getKey().getName();
					// Any positive yield of a species outside air, products and their components
					// counts as fuel.
					if (e.getValue() > 0 && !ExSpecList.LUMPED_AIR_COMPS.contains(name)
						&& !ExSpecList.LUMPED_PRODUCT_COMPS.contains(name)
						&& !name.equals(ExSpecList.Predefined.AIR.spec.getName())
						&& !name.equals(ExSpecList.Predefined.PRODUCTS.spec.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The time ramp of fractions the field names, or null with a warning. */
	private Ramp findRamp(FDSParseRecord rec, String field) {
		String id = rec.getString(field);
		Ramp ramp = getParsingInfo().getRamp(id, RampInputs.TIME, FRACTION_UNIT, true);
		if (ramp == null) {
			addWarning(rec, String.format(intl("Ramp %s could not be found."), id),
				String.format(intl("Keeping %s as an additional field."), field));
		}
		return ramp;
	}

	private void parseSpecInjection(FDSParseRecord rec, Surface surf, Set<String> read) {
		List<Object> ids = rec.getList("SPEC_ID", false);
		if (ids == null) return;
		SpecInjList.Type type = rec.contains("MASS_FLUX") ? SpecInjList.Type.MASS_FLUX
			: rec.contains("MASS_FRACTION") ? SpecInjList.Type.MASS_FRACTION : null;
		// SPEC_ID without MASS_FLUX or MASS_FRACTION reads nothing; the fields stay custom.
		if (type == null) return;
		if (type == SpecInjList.Type.MASS_FLUX && rec.contains("MASS_FRACTION")) {
			addWarning(rec, String.format(intl("Only %1$s or %2$s should be specified."), "MASS_FLUX", "MASS_FRACTION"),
				String.format(intl("Keeping %s as an additional field."), "MASS_FRACTION"));
		}
		List<Object> vals = rec.getList(type.getFDSField(), false);
		List<Object> rampIds = rec.getList("RAMP_MF", false);
		// RAMP_MF may be shorter than SPEC_ID, and the missing entries get no ramp; a longer one
		// is declined.
		if (vals.size() != ids.size() || (rampIds != null && rampIds.size() > ids.size())) {
			addWarning(rec, String.format(intl("SPEC_ID and %s have different numbers of values."), type.getFDSField()),
				intl("Keeping the species fields as additional fields."));
			return;
		}
		List<SpecInjList.Entry> entries = new ArrayList<>();
		boolean rampsFound = true;
		for (int i = 0; i < ids.size(); i++) {
			// A bad entry at any position drops the whole injection, including the entries already
			// built.
			if (!(vals.get(i) instanceof UnitDouble)) {
				addWarning(rec, String.format(intl("%s must give numbers."), type.getFDSField()),
					intl("Keeping the species fields as additional fields."));
				return;
			}
			// A predefined species found here stays added to the model even if a later entry drops
			// the injection.
			ExSpec spec = ids.get(i) == null ? null : findSpecies(this, ids.get(i).toString());
			if (spec == null) {
				addWarning(rec, String.format(intl("Species %s could not be found."), ids.get(i)),
					intl("Keeping the species fields as additional fields."));
				return;
			}
			Ramp ramp = null;
			if (rampIds != null && i < rampIds.size() && rampIds.get(i) != null && !rampIds.get(i).toString().isEmpty()) {
				String rampId = rampIds.get(i).toString();
				ramp = getParsingInfo().getRamp(rampId, RampInputs.TIME, FRACTION_UNIT, true);
				if (ramp == null) {
					addWarning(rec, String.format(intl("Ramp %s could not be found."), rampId),
						String.format(intl("Keeping %s as an additional field."), "RAMP_MF"));
					rampsFound = false;
				}
			}
			entries.add(new SpecInjList.Entry(spec, (UnitDouble) vals.get(i), ramp));
		}
		// One missing ramp drops every ramp, so RAMP_MF stays whole as a custom field. For
		// example, with two ramps of which one is missing, both entries get none.
		if (!rampsFound) {
			List<SpecInjList.Entry> noRamps = new ArrayList<>();
			for (SpecInjList.Entry e : entries) noRamps.add(new SpecInjList.Entry(e.spec, e.value, null));
			entries = noRamps;
		} else if (rampIds != null) {
			read.add("RAMP_MF");
		}
		surf.setSpecInjection(new SpecInjList(type, entries));
		read.add("SPEC_ID");
		read.add(type.getFDSField());
	}

	// ==========================================
	// shared by the parsers of surfaces, materials and particles

	/**
	 * The model's species of the given name; a species FDS predefines that the model lacks is
	 * added to it. Null when there is no such species.
	 */
	static ExSpec findSpecies(AFDS6Parser parser, String name) {
		ExSpecList list = parser.getContainer().getExSpecList();
		ExSpec spec = list.get(name);
		if (spec == null && ExSpecList.isPredefinedSpecies(name)) {
			spec = new ExSpec(ExSpecList.getPredefinedSpecies(name));
			list.add(spec);
			parser.flagObjectAdded(spec);
		}
		return spec;
	}
}
