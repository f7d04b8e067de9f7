package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;

/** Keeps the RAMP rows; the objects that use a ramp make it from them by ID. */
public class RampParser extends AFDS6Parser {

	public RampParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("RAMP");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		// A ramp without ID could not be named by any object.
		if (rec.getString("ID") == null) {
			addWarning(rec, Intl.intl("Unable to process RAMP record: ID missing"), Intl.intl("Adding to additional records section."));
			return false;
		}
		// No model object is made here; the rows wait until an object asks for the ramp by ID.
		getParsingInfo().addRampRecord(rec);
		return true;
	}
}
