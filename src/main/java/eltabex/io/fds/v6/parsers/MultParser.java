/*
 * Turns each MULT record into a list of offset vectors stored by ID in the shared parsing info.
 * GridParser and the object parsers look these lists up through MULT_ID, so MULTs must be read
 * before the records that refer to them.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Vector3d;

import eltabex.io.fds.FDSParseRecord;

/**
 * Reads MULT records: the copies that MULT_ID fields ask for, offset by DX, DY, DZ (and DX0,
 * DY0, DZ0) over I_LOWER..I_UPPER, J_LOWER..J_UPPER, K_LOWER..K_UPPER, or over N_LOWER..N_UPPER
 * with the offsets along all three axes at once.
 */
public class MultParser extends AFDS6Parser {

	public MultParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("MULT");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
		unsuppMap.put("DXB", "UNSUPPORTED");
		unsuppMap.put("I_LOWER_SKIP", "UNSUPPORTED");
		unsuppMap.put("I_UPPER_SKIP", "UNSUPPORTED");
		unsuppMap.put("J_LOWER_SKIP", "UNSUPPORTED");
		unsuppMap.put("J_UPPER_SKIP", "UNSUPPORTED");
		unsuppMap.put("K_LOWER_SKIP", "UNSUPPORTED");
		unsuppMap.put("K_UPPER_SKIP", "UNSUPPORTED");
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String id = rec.getString("ID");
		// A record without an ID cannot be looked up, and DXB is listed as unsupported, so either
		// one declines the whole MULT.
		if (id == null || rec.contains("DXB")) return false;
		double dx = rec.getDouble("DX", true), dy = rec.getDouble("DY", true), dz = rec.getDouble("DZ", true);
		double x0 = rec.getDouble("DX0", true), y0 = rec.getDouble("DY0", true), z0 = rec.getDouble("DZ0", true);
		List<Vector3d> offsets = new ArrayList<>();
		// Either N bound switches to the single-index form, where copy n is shifted by n times
		// every step at once.
		if (rec.contains("N_LOWER") || rec.contains("N_UPPER")) {
			// With N_LOWER=0, N_UPPER=2, DX=1, DZ=0.5 and zero base offsets, the copies sit at
			// (0,0,0), (1,0,0.5) and (2,0,1). An upper bound below the lower bound gives an empty
			// list.
			for (int n = rec.getInteger("N_LOWER", true); n <= rec.getInteger("N_UPPER", true); n++) {
				offsets.add(new Vector3d(x0 + n * dx, y0 + n * dy, z0 + n * dz));
			}
		} else {
			// The loops run k outermost and i innermost, so offsets are listed with i varying
			// fastest. That order fixes the -1, -2 suffixes GridParser gives to mesh copies.
			for (int k = rec.getInteger("K_LOWER", true); k <= rec.getInteger("K_UPPER", true); k++) {
				for (int j = rec.getInteger("J_LOWER", true); j <= rec.getInteger("J_UPPER", true); j++) {
					for (int i = rec.getInteger("I_LOWER", true); i <= rec.getInteger("I_UPPER", true); i++) {
						offsets.add(new Vector3d(x0 + i * dx, y0 + j * dy, z0 + k * dz));
					}
				}
			}
		}
		getParsingInfo().putMult(id, offsets);
		return true;
	}
}
