package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.output.Plot3d;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads the Plot3D quantities of the DUMP record (PLOT3D_QUANTITY, PLOT3D_SPEC_ID) into the
 * model's Plot3d; the other DUMP fields are the simulation parameters' (SimParamsParser). Only
 * the first DUMP record is read, as FDS does.
 */
public class Plot3dParser extends AFDS6Parser {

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
		// The flag is set before reading, so only the first DUMP record ever gets past the check
		// above.
		d_read = true;
		Plot3d p = getContainer().getPlot3d();
		// Absent lists give empty lists.
		p.setQuantities(strings(rec.getList("PLOT3D_QUANTITY", false)), strings(rec.getList("PLOT3D_SPEC_ID", false)));
		flagObjectAdded(p);
		return true;
	}

	private static List<String> strings(List<Object> vals) {
		List<String> out = new ArrayList<>();
		if (vals != null) {
			// Null entries stay null, so each list keeps its positions.
			for (Object v : vals) out.add(v == null ? null : v.toString());
		}
		return out;
	}
}
