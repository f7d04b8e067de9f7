package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.io.fds.FDSParseRecord;

/** Keeps the rows of the ramps no object took in the model's additional records. */
public class RampFinisher extends AFDS6Parser {

	/** pinParser is unused: ramps keep a driving DEVC_ID as written. */
	public RampFinisher(FDS6ParsingInfo parsingInfo, PinConnParser pinParser) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		return true;
	}

	@Override
	public void postProcess() {
		// This runs in postProcess, so it keeps only the ramp rows no object has taken by then.
		getParsingInfo().getParseResult().unparsedRecords.addAll(getParsingInfo().getUnusedRampRecords());
	}
}
