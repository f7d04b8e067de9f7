/*
 * Turns each ZONE record into a Zone named by its ID field, keeps its other fields as the zone's
 * custom FDS props, and adds the zone to the container's zone manager, flagging it as added.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Zone;
import eltabex.io.fds.FDSParseRecord;

/** Reads ZONE records into the model's pressure zones. */
public class ZoneParser extends AFDS6Parser {

	public ZoneParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("ZONE");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		Zone zone = new Zone(parseName(rec, "ID", Zone.class));
		// A name already used by a zone is rejected: a warning is added and false is returned, so
		// no second zone of that name is added.
		if (getContainer().getNames(Zone.class).contains(zone.getName())) {
			addWarning(rec, String.format(Intl.intl("A zone named %s exists already."), zone.getName()),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		parseCustomFDSProps(zone, rec);
		getContainer().getZoneMgr().add(zone);
		flagObjectAdded(zone);
		return true;
	}
}
