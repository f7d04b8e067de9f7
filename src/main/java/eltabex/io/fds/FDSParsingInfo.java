package eltabex.io.fds;

import eltabex.PyroMod;

import thunderheadeng.util.Warning;

/** The state of one parse: the model it fills and what it has produced. */
public class FDSParsingInfo {

	private final String d_source;

	private final PyroMod d_container;

	private final FDSParseResult d_result = new FDSParseResult();

	public FDSParsingInfo(String source, PyroMod container) {
		d_source = source;
		d_container = container;
	}

	/** The file read, or null for a buffer. */
	public String getSource() { return d_source; }

	/** The model the objects go to. */
	public PyroMod getContainer() { return d_container; }

	public FDSParseResult getParseResult() { return d_result; }

	/** Adds a warning about a record. */
	public void addWarning(FDSParseRecord rec, String message, String action) {
		d_result.warningReport.add(new Warning(rec == null ? String.valueOf(d_source) : rec.getSource(), message, action));
	}
}
