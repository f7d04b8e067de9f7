package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;

/** The state of one FDS 6 parse: the records and objects the parsers share. */
public class FDS6ParsingInfo extends FDSParsingInfo {

	/** RAMP rows by ramp ID, in file order. */
	private final Map<String, List<FDSParseRecord>> d_rampRecords = new LinkedHashMap<>();

	/** Ramps made so far, by ID, input and unit code. */
	private final Map<String, Ramp> d_ramps = new HashMap<>();

	/** Ramp IDs some object uses. */
	private final Set<String> d_usedRamps = new LinkedHashSet<>();

	/** The copy offsets of each MULT, by ID. */
	private final Map<String, List<Vector3d>> d_mults = new HashMap<>();

	/** addTo is unused: the objects go to domain. */
	public FDS6ParsingInfo(String source, PyroMod domain, PyroMod addTo) {
		super(source, domain);
	}

	/** Keeps a RAMP row for {@link #getRamp}. */
	public void addRampRecord(FDSParseRecord rec) {
		// Rows with the same ID collect in file order under that ID.
		d_rampRecords.computeIfAbsent(rec.getString("ID"), k -> new ArrayList<>()).add(rec);
	}

	/** The ramp of the ID over the input in the unit code's unit, or null, cached per request; markUsed marks its rows taken. */
	public Ramp getRamp(String id, IRampInput input, int unitCode, boolean markUsed) {
		List<FDSParseRecord> rows = d_rampRecords.get(id);
		if (rows == null) return null;
		// The ramp is marked used even when it comes from the cache, so its rows stay out of
		// getUnusedRampRecords.
		if (markUsed) d_usedRamps.add(id);
		// The key joins ID, input and unit code with NUL separators, so different combinations
		// cannot run together. Each combination builds its own Ramp once.
		return d_ramps.computeIfAbsent(id + '\0' + input + '\0' + unitCode, k -> {
			List<double[]> pts = new ArrayList<>();
			for (FDSParseRecord r : rows) {
				// A row without the input's own field takes its abscissa from T, then X, then Z.
				String col = r.contains(input.getFDSField()) ? input.getFDSField()
					: r.contains("T") ? "T" : r.contains("X") ? "X" : "Z";
				pts.add(new double[] { r.getDouble(col, true), r.getDouble("F", true) });
			}
			return new Ramp(id, input, unitCode, pts);
		});
	}

	/** The RAMP rows of every ramp that no object used. */
	public List<FDSParseRecord> getUnusedRampRecords() {
		List<FDSParseRecord> out = new ArrayList<>();
		for (Map.Entry<String, List<FDSParseRecord>> e : d_rampRecords.entrySet()) {
			if (!d_usedRamps.contains(e.getKey())) out.addAll(e.getValue());
		}
		return out;
	}

	/** Keeps a MULT's copy offsets. */
	public void putMult(String id, List<Vector3d> offsets) {
		d_mults.put(id, offsets);
	}

	/** The copy offsets of a MULT, or null. */
	public List<Vector3d> getMult(String id) {
		return d_mults.get(id);
	}

	/** The object of the type and name that this parse added last, or null. */
	public <T> T findObject(Class<T> type, String name) {
		// The search runs from the end so the latest object of that name wins. It walks a copy of
		// the extracted objects, not the list itself.
		List<IPyroObject> objs = new ArrayList<>(getParseResult().extractedObjs);
		for (int i = objs.size() - 1; i >= 0; i--) {
			IPyroObject o = objs.get(i);
			if (type.isInstance(o) && o instanceof INamed && name.equals(((INamed) o).getName())) return type.cast(o);
		}
		return null;
	}
}
