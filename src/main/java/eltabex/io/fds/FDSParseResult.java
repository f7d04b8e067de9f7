package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

/** What a parse produced. */
public class FDSParseResult {

	/** The warnings of the parse. */
	public final WarningReport<Warning> warningReport = new WarningReport<>();

	/** Records kept, as they were, in the model's additional records. */
	public final Set<FDSParseRecord> unparsedRecords = new LinkedHashSet<>();

	/** Records that made an object and also hold fields the object keeps as custom props. */
	public final Set<FDSParseRecord> extractedUnsupportedRecs = new LinkedHashSet<>();

	/** The objects the parse added. */
	public final Collection<IPyroObject> extractedObjs = new ArrayList<>();
}
