/*
 * Turns each HOLE record into one Hole shaped as the XB box and named by ID or comment. It then
 * hands the Hole to ObstParser.addWithCopies, which expands MULT_ID copies, applies custom fields
 * and links the DEVC_ID or CTRL_ID input.
 */
package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import eltabex.domain.geom.Hole;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.BlockGeom;

/** Reads HOLE records: XB, the DEVC_ID or CTRL_ID input and MULT_ID copies. */
public class HoleParser extends AFDSObjParser {

	private final PinConnParser d_pinConns;

	public HoleParser(FDS6ParsingInfo parsingInfo, PinConnParser pinConns) {
		super(parsingInfo);
		d_pinConns = pinConns;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("HOLE");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		AABoxGeom xb = parseXBGeom(rec, "HOLE", "XB", true);
		// When parseXBGeom gives null, the record is declined and nothing is added.
		if (xb == null) return false;
		Hole hole = new Hole(ObstParser.parseObjName(rec, intl("Hole")), new BlockGeom(xb.min, xb.max, (short) 0));
		ObstParser.addWithCopies(this, rec, Collections.singletonList(hole), d_pinConns);
		return true;
	}
}
