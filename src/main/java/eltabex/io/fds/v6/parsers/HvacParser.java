package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.hvac.AHvacObject;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacFilter;
import eltabex.domain.hvac.HvacLeak;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads HVAC records into the model's HVAC list by TYPE_ID: ducts, nodes, fans and air coils,
 * whose DEVC_ID or CTRL_ID is connected to their input, filters and leaks.
 */
public class HvacParser extends AFDS6Parser {

	private final PinConnParser d_pins;

	/** ventParser is unused: VENT_IDs are kept by name. */
	public HvacParser(FDS6ParsingInfo parsingInfo, PinConnParser pinParser, VentParser ventParser) {
		super(parsingInfo);
		d_pins = pinParser;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("HVAC");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String typeId = rec.getString("TYPE_ID");
		String name = parseName(rec, "ID", AHvacObject.class);
		AHvacObject obj = null;
		// FILTER and LEAK are matched first. Any other TYPE_ID must match an HvacComponent.Type
		// name, ignoring case. A null or unmatched TYPE_ID declines the record.
		if ("FILTER".equalsIgnoreCase(typeId)) {
			obj = new HvacFilter(name);
		} else if ("LEAK".equalsIgnoreCase(typeId)) {
			obj = new HvacLeak(name);
		} else if (typeId != null) {
			for (HvacComponent.Type t : HvacComponent.Type.values()) {
				if (t.name().equalsIgnoreCase(typeId)) obj = new HvacComponent(name, t);
			}
		}
		if (obj == null) {
			addWarning(rec, String.format(Intl.intl("Unable to process HVAC record: unknown TYPE_ID %s"), typeId),
				Intl.intl("Adding to additional records section."));
			return false;
		}

		// A second HVAC with the same ID in this parse is declined before existsStatus looks at
		// the model.
		if (findObject(AHvacObject.class, name) != null) {
			addWarning(rec, String.format(Intl.intl("Unable to process HVAC record: Duplicate ID %s."), name),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		int exists = existsStatus(rec, obj, AHvacObject.class);
		if (exists != 0) return convertToReturn(exists);

		getContainer().getHvacList().add(obj);
		flagObjectAdded(obj);
		parseCustomFDSProps(obj, rec);
		if (obj instanceof HvacComponent) {
			// Only components take a DEVC_ID or CTRL_ID input; when both are given, DEVC_ID is the
			// one connected.
			markSingleInputForRetrieval(rec, (HvacComponent) obj, d_pins, "DEVC_ID", "CTRL_ID");
			// only one of the two can drive it
			if (rec.contains("DEVC_ID")) keepAsCustom(obj, rec, "CTRL_ID");
		} else {
			// Filters and leaks take no input, so both fields stay as written.
			keepAsCustom(obj, rec, "DEVC_ID", "CTRL_ID");
		}
		return true;
	}
}
