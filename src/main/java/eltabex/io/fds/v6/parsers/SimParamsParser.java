package eltabex.io.fds.v6.parsers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads the records of the simulation parameters (HEAD, TIME, MISC, DUMP, RADI, PRES) into the
 * model's SimParams, the fields it doesn't hold as custom props of their record type. Only the first
 * record of a type is read, as FDS does; it replaces what an earlier import set.
 */
public class SimParamsParser extends AFDS6Parser {

	/** The record types read in this parse. */
	private final Set<String> d_read = new HashSet<>();

	/** The MISC record whose SURF_DEFAULT names a surface not found yet, or null. */
	private FDSParseRecord d_surfDefaultRec;

	public SimParamsParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.addAll(SimParams.FDS_TYPES);
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String type = rec.getType();
		// Only the first record of each type is read; a later one is kept as written.
		if (d_read.contains(type)) {
			addWarning(rec, String.format(Intl.intl("Only the first %s record is read."), type),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		SimParams sp = getContainer().getSimParams();
		// Custom props of this type from an earlier import are cleared before this record's are
		// added.
		sp.setCustomFDSProps(type, CustomFDSProps.EMPTY);
		parseCustomFDSProps(sp, rec);
		switch (type) {
			case "MISC":
				// TMPA is set from this record even when it is absent.
				sp.getEnvironment().setAmbientTemp(rec.getUnitDouble("TMPA", true));
				// INERT is set first, so a MISC without a usable SURF_DEFAULT replaces what an
				// earlier import set. Only the first MISC gets here, so at most one record waits
				// for postProcess.
				sp.getMisc().setSurfDefault(getContainer().getSurfaceMgr().get(PredefSurf.INERT));
				// surfaces are read before this parser runs; postProcess tries once more
				if (rec.contains("SURF_DEFAULT") && !resolveSurfDefault(rec)) d_surfDefaultRec = rec;
				break;
			default:
				break;
		}
		// The simulation parameters are flagged once per parse, however many record types are
		// read.
		if (d_read.isEmpty()) flagObjectAdded(sp);
		d_read.add(type);
		return true;
	}

	/** Makes the surface SURF_DEFAULT names the default one; false when there is no such surface. */
	private boolean resolveSurfDefault(FDSParseRecord rec) {
		Surface s = getContainer().getSurfaceMgr().get(rec.getString("SURF_DEFAULT"));
		if (s == null) return false;
		getContainer().getSimParams().getMisc().setSurfDefault(s);
		return true;
	}

	/** A SURF_DEFAULT whose surface doesn't exist is kept as a custom prop of MISC. */
	@Override
	public void postProcess() {
		// There is nothing to do when no SURF_DEFAULT was left unresolved or when its surface now
		// exists.
		if (d_surfDefaultRec == null || resolveSurfDefault(d_surfDefaultRec)) return;
		String name = d_surfDefaultRec.getString("SURF_DEFAULT");
		addWarning(d_surfDefaultRec, String.format(Intl.intl("Surface %s could not be found."), name),
			Intl.intl("Using the INERT surface; SURF_DEFAULT is kept as an additional field."));
		keepAsCustom(getContainer().getSimParams(), d_surfDefaultRec, "SURF_DEFAULT");
	}
}
