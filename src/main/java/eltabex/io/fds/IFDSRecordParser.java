package eltabex.io.fds;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Turns the FDS records of some types into model objects. */
public interface IFDSRecordParser {

	/** Adds the record types this parser takes. */
	void getRecordTypes(Set<String> recTypes);

	/** Adds the fields of recType not taken: name to "UNSUPPORTED", or to the FDS version deprecating it. */
	void getUnsupportedFields(String recType, Map<String, String> unsuppMap);

	/** Processes the records of its types; the records it declines go to unparsedRecs. */
	void process(Collection<FDSParseRecord> parsedRecs, Collection<FDSParseRecord> unparsedRecs)
		throws FDSRecordFormatException;

	/** Runs after every parser has processed its records. */
	void postProcess() throws FDSRecordFormatException;
}
