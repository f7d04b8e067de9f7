package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import eltabex.domain.boundcond.mat.BCMaterial;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.variant.Variant;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashMap;

/**
 * Reads MATL records into the model's materials: thermal properties (DENSITY, CONDUCTIVITY,
 * SPECIFIC_HEAT or RAMP_C, EMISSIVITY), the kinetics of each reaction (N_REACTIONS, A, E,
 * HEAT_OF_REACTION, REFERENCE_TEMPERATURE) and the products of the first reaction (SPEC_ID and
 * NU_SPEC, PART_ID and NU_PART, MATL_ID and NU_MATL).
 */
public class MaterialParser extends AFDS6Parser {

	/** Unit code of specific heats. */
	private static final int SPEC_HEAT_UNIT = 11;

	/** The materials whose products are still to be read, with their records. */
	private final Map<BCMaterial, FDSParseRecord> d_pending = new LinkedIdentityHashMap<>();

	public MaterialParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("MATL");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		BCMaterial matl = new BCMaterial(parseName(rec, "ID", BCMaterial.class));
		int status = existsStatus(rec, matl, BCMaterial.class);
		if (status != 0) return convertToReturn(status);

		// read collects the fields taken into the material; keepUnread keeps the rest as written.
		Set<String> read = new HashSet<>();
		read.add("ID");
		UnitDouble density = rec.getUnitDouble("DENSITY");
		if (density != null) {
			matl.setDensity(density);
			read.add("DENSITY");
		}
		UnitDouble conductivity = rec.getUnitDouble("CONDUCTIVITY");
		if (conductivity != null) {
			matl.setConductivity(conductivity);
			read.add("CONDUCTIVITY");
		}
		Ramp cpRamp = null;
		if (rec.contains("RAMP_C")) {
			String id = rec.getString("RAMP_C");
			// The ramp is built over temperature in the specific-heat unit code and marked used,
			// so its RAMP rows are not left unused.
			cpRamp = getParsingInfo().getRamp(id, RampInputs.TEMPERATURE, SPEC_HEAT_UNIT, true);
			if (cpRamp == null) {
				addWarning(rec, String.format(intl("Ramp %s could not be found."), id),
					String.format(intl("Keeping %s as an additional field."), "RAMP_C"));
			} else {
				matl.setSpecificHeat(Variant.ramp(cpRamp));
				read.add("RAMP_C");
			}
		}
		// A found RAMP_C wins. SPECIFIC_HEAT is then left unread, so it is kept as written.
		UnitDouble cp = rec.getUnitDouble("SPECIFIC_HEAT");
		if (cpRamp == null && cp != null) {
			matl.setSpecificHeat(Variant.constant(cp));
			read.add("SPECIFIC_HEAT");
		}
		// A non-numeric EMISSIVITY or N_REACTIONS is left unread, not rejected.
		if (rec.get("EMISSIVITY") instanceof Number) {
			matl.setEmissivity(rec.getDouble("EMISSIVITY"));
			read.add("EMISSIVITY");
		}
		if (rec.get("N_REACTIONS") instanceof Number) {
			matl.setNumReactions(rec.getInteger("N_REACTIONS"));
			read.add("N_REACTIONS");
		}
		// Each kinetics list is taken only when every value has the expected type, a plain Double
		// for E and a unit value for the others. Otherwise the field is kept as written.
		List<UnitDouble> a = typedList(rec, "A", UnitDouble.class, read);
		if (a != null) matl.setPreExpFactors(a);
		List<Double> e = typedList(rec, "E", Double.class, read);
		if (e != null) matl.setActivationEnergies(e);
		List<UnitDouble> hor = typedList(rec, "HEAT_OF_REACTION", UnitDouble.class, read);
		if (hor != null) matl.setHeatsOfReaction(hor);
		List<UnitDouble> refTemp = typedList(rec, "REFERENCE_TEMPERATURE", UnitDouble.class, read);
		if (refTemp != null) matl.setReferenceTemps(refTemp);

		// the products are read in done()
		boolean products = false;
		// The product fields count as read here so keepUnread skips them; done() decides whether
		// they are kept.
		for (String f : new String[] { "SPEC_ID", "NU_SPEC", "PART_ID", "NU_PART", "MATL_ID", "NU_MATL" }) {
			if (rec.contains(f)) {
				read.add(f);
				products = true;
			}
		}
		// Only materials with product fields wait for done().
		if (products) d_pending.put(matl, rec);

		keepUnread(matl, rec, read);
		parseCustomFDSProps(matl, rec);

		getContainer().getMaterialMgr().add(matl);
		flagObjectAdded(matl);
		return true;
	}

	/** The values of the field when each is of the type, else null; read marks the field used. */
	private static <T> List<T> typedList(FDSParseRecord rec, String field, Class<T> type, Set<String> read) {
		List<Object> vals = rec.getList(field, false);
		if (vals == null) return null;
		List<T> out = new ArrayList<>(vals.size());
		for (Object v : vals) {
			// One value of the wrong type rejects the whole field and leaves it out of read.
			if (!type.isInstance(v)) return null;
			out.add(type.cast(v));
		}
		read.add(field);
		return out;
	}

	/** Reads the products of the first reaction now that every material exists (a residue may come later). */
	@Override
	protected void done() {
		for (Map.Entry<BCMaterial, FDSParseRecord> e : d_pending.entrySet()) {
			BCMaterial matl = e.getKey();
			FDSParseRecord rec = e.getValue();
			ReacByproducts products = new ReacByproducts();
			List<String> keep = new ArrayList<>();
			// Each pair is handled on its own, so a problem with PART_ID still leaves the SPEC_ID
			// products in place.
			parseProducts(rec, "SPEC_ID", "NU_SPEC", id -> SurfaceParser.findSpecies(this, id), products::putSpecies, keep);
			parseProducts(rec, "PART_ID", "NU_PART", id -> getContainer().getPartList().get(id), products::putParticle, keep);
			parseProducts(rec, "MATL_ID", "NU_MATL", id -> getContainer().getMaterialMgr().get(id), products::putResidue, keep);
			if (!products.isEmpty()) matl.setByproducts(products);
			// Of a failed pair, only the fields the record really has are kept. For example,
			// NU_SPEC without SPEC_ID keeps only NU_SPEC.
			List<String> kept = new ArrayList<>(rec.getProperties().keySet());
			kept.retainAll(keep);
			keepAsCustom(matl, rec, kept.toArray(new String[0]));
		}
		// Cleared so a second call does nothing.
		d_pending.clear();
	}

	/** Puts the products of the ID field with the NU field's yields; on a problem both fields go to keep. */
	private <T> void parseProducts(FDSParseRecord rec, String idField, String nuField, Function<String, T> find,
			BiConsumer<T, Double> put, List<String> keep) {
		// A pair with neither field present adds nothing.
		if (!rec.contains(idField) && !rec.contains(nuField)) return;
		List<Object> ids = rec.getList(idField, false);
		List<Object> nus = rec.getList(nuField, false);
		List<T> found = new ArrayList<>();
		String problem = null;
		// A missing list, or lists of different lengths such as two SPEC_IDs with one NU_SPEC,
		// fails the pair.
		if (ids == null || nus == null || ids.size() != nus.size()) {
			problem = String.format(intl("%1$s and %2$s have different numbers of values."), idField, nuField);
		} else {
			// The first bad entry stops the scan, and no yield is put for a pair with any problem.
			for (int i = 0; i < ids.size() && problem == null; i++) {
				T obj = ids.get(i) == null ? null : find.apply(ids.get(i).toString());
				if (obj == null) {
					problem = String.format(intl("%1$s %2$s could not be found."), idField, ids.get(i));
				} else if (!(nus.get(i) instanceof Number)) {
					problem = String.format(intl("%s must give numbers."), nuField);
				}
				found.add(obj);
			}
		}
		if (problem != null) {
			addWarning(rec, problem, String.format(intl("Keeping %1$s and %2$s as additional fields."), idField, nuField));
			keep.add(idField);
			keep.add(nuField);
			return;
		}
		for (int i = 0; i < found.size(); i++) {
			put.accept(found.get(i), ((Number) nus.get(i)).doubleValue());
		}
	}
}
