/*
 * Turns each BNDF record with a QUANTITY into an entry, carrying SPEC_ID, PART_ID and custom
 * props, of the model's one boundary output object. A record without QUANTITY is warned about and
 * kept in the additional records.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.output.BoundaryOutput;
import eltabex.io.fds.FDSParseRecord;

/** Reads BNDF records into the entries of the model's boundary output. */
public class BoundaryParser extends AFDS6Parser {

	/**
	 * Set after the first entry, so the shared boundary output goes into extractedObjs once per
	 * parser, however many BNDF records are read.
	 */
	private boolean d_flagged;

	/** propParser is unused: a PROP_ID stays among the custom props. */
	public BoundaryParser(FDS6ParsingInfo parsingInfo, PropParser propParser) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("BNDF");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String quantity = rec.getString("QUANTITY");
		if (quantity == null) {
			addWarning(rec, Intl.intl("BNDF record has no QUANTITY."), Intl.intl("Adding to additional records section."));
			return false;
		}
		BoundaryOutput.Entry e = new BoundaryOutput.Entry(quantity);
		e.setSpecId(rec.getString("SPEC_ID"));
		e.setPartId(rec.getString("PART_ID"));
		parseCustomFDSProps(e, rec);
		BoundaryOutput out = getContainer().getBoundaryOutput();
		out.addEntry(e);
		if (!d_flagged) flagObjectAdded(out);
		d_flagged = true;
		return true;
	}
}
