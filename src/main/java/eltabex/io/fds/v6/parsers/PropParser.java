package eltabex.io.fds.v6.parsers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.devices.DeviceProp;
import eltabex.domain.devices.SprayPatternTable;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads PROP records into device properties, each in the model's list of its kind: heat links,
 * smoke links, sprinkler links or nozzles (sprays).
 */
public class PropParser extends AFDS6Parser {

	/** Fields that make a PROP without QUANTITY spray. */
	private static final String[] SPRAY_FIELDS = { "PART_ID", "FLOW_RATE", "MASS_FLOW_RATE", "K_FACTOR",
		"SPRAY_PATTERN_TABLE", "PARTICLE_VELOCITY" };

	/** Fields of a link that activates. */
	private static final String[] LINK_FIELDS = { "ACTIVATION_TEMPERATURE", "RTI" };

	/** IDs of the PROP records kept in the additional records. */
	private final Set<String> d_declined = new HashSet<>();

	public PropParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("PROP");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		DeviceProp.Kind kind = kindOf(rec);
		// A PROP of an unread kind is recorded by ID, so isDeclined reports it.
		if (kind == null) {
			addWarning(rec, Intl.intl("Only heat, smoke and sprinkler links and spray nozzles are read from PROP records."),
				Intl.intl("Adding to additional records section."));
			return decline(rec);
		}
		DeviceProp prop = new DeviceProp(parseName(rec, "ID", DeviceProp.class), kind);
		prop.setFDSQuantity(rec.getString("QUANTITY"));
		// A duplicate within this parse is not recorded as declined, so isDeclined stays false for
		// that ID and getProp gives the first PROP.
		if (findObject(DeviceProp.class, prop.getName()) != null) {
			addWarning(rec, String.format(Intl.intl("Unable to process PROP record: Duplicate ID %s."), prop.getName()),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		int exists = existsStatus(rec, prop, DeviceProp.class);
		// When convertToReturn gives false, decline records the ID and the record is not
		// processed.
		if (exists != 0) return convertToReturn(exists) || decline(rec);

		String partId = rec.getString("PART_ID");
		if (partId != null) {
			// Only particles already in the model's particle list are found.
			Particle part = getContainer().getPartList().get(partId);
			if (part != null) {
				prop.setParticle(part);
			} else {
				addWarning(rec, String.format(Intl.intl("Particle %s could not be found."), partId),
					String.format(Intl.intl("Keeping %s as written."), "PART_ID"));
				keepAsCustom(prop, rec, "PART_ID");
			}
		}
		String tableId = rec.getString("SPRAY_PATTERN_TABLE");
		if (tableId != null) {
			SprayPatternTable table = findObject(SprayPatternTable.class, tableId);
			if (table != null) {
				prop.setSprayTable(table);
			} else {
				addWarning(rec, String.format(Intl.intl("Table %s could not be found."), tableId),
					String.format(Intl.intl("Keeping %s as written."), "SPRAY_PATTERN_TABLE"));
				keepAsCustom(prop, rec, "SPRAY_PATTERN_TABLE");
			}
		}

		// The PROP is added to the list of its kind before its custom props are read.
		listOf(kind).add(prop);
		flagObjectAdded(prop);
		parseCustomFDSProps(prop, rec);
		return true;
	}

	private boolean decline(FDSParseRecord rec) {
		// A PROP without ID cannot be recorded.
		if (rec.getString("ID") != null) d_declined.add(rec.getString("ID"));
		return false;
	}

	/**
	 * The kind by QUANTITY; without one, a spraying PROP is a sprinkler link when it has link
	 * fields, else a nozzle, and one with link fields alone is a heat link.
	 */
	private static DeviceProp.Kind kindOf(FDSParseRecord rec) {
		String q = rec.getString("QUANTITY");
		if (q != null) {
			for (DeviceProp.Kind k : DeviceProp.Kind.values()) {
				// The match ignores case. An unknown QUANTITY gives null even when spray fields
				// are present.
				if (q.equalsIgnoreCase(k.getFDSQuantity())) return k;
			}
			return null;
		}
		boolean link = containsAny(rec, LINK_FIELDS);
		// Example: K_FACTOR with RTI gives a sprinkler link, K_FACTOR alone a nozzle, RTI alone a
		// heat link, and neither one null. A smoke link comes only from QUANTITY.
		if (containsAny(rec, SPRAY_FIELDS)) return link ? DeviceProp.Kind.SPRINKLER_LINK : DeviceProp.Kind.SPRAY;
		return link ? DeviceProp.Kind.HEAT_LINK : null;
	}

	private static boolean containsAny(FDSParseRecord rec, String[] fields) {
		for (String f : fields) {
			if (rec.contains(f)) return true;
		}
		return false;
	}

	/** The model's list of the properties of the kind. */
	private Composite<DeviceProp> listOf(DeviceProp.Kind kind) {
		switch (kind) {
			case HEAT_LINK: return getContainer().getHeatLinkModels();
			case SMOKE_LINK: return getContainer().getSmokeLinkModels();
			case SPRINKLER_LINK: return getContainer().getSprinklerLinkModels();
			default: return getContainer().getSprayModels();
		}
	}

	/** The device properties of the ID: those this parse made, else the model's; or null. */
	public DeviceProp getProp(String id) {
		// This looks at the PROPs made by this parse first, then at the model's lists in the order
		// of the kinds.
		DeviceProp p = findObject(DeviceProp.class, id);
		if (p != null) return p;
		for (DeviceProp.Kind k : DeviceProp.Kind.values()) {
			p = listOf(k).get(id);
			if (p != null) return p;
		}
		return null;
	}

	/** Whether the PROP record of the ID was kept in the additional records. */
	public boolean isDeclined(String id) {
		return d_declined.contains(id);
	}
}
