/*
 * Settles the connection requests still unresolved after the pin parser has run. Controls whose
 * input found no source are removed from the model, and so are controls that take their input from
 * such a control. Their records go back to the additional records with a warning. For every other
 * unresolved request, a warning is added and the field that named the missing ID is kept as a
 * custom field where the sink can hold one.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.controls.Control;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.v6.parsers.PinConnParser.Request;

/**
 * Settles the inputs that found no device or control. A control missing an INPUT_ID goes, as written,
 * to the additional records; other objects keep the DEVC_ID or CTRL_ID as a custom FDS field.
 */
public class PinConnFinisher extends AFDS6Parser {

	private final PinConnParser d_pins;

	private final ControlParser d_ctrls;

	public PinConnFinisher(FDS6ParsingInfo parsingInfo, PinConnParser pinParser, ControlParser ctrlParser) {
		super(parsingInfo);
		d_pins = pinParser;
		d_ctrls = ctrlParser;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		return false;
	}

	@Override
	public void postProcess() {
		// Tries requests added since the pin parser's own postProcess; connect only visits
		// requests it has not tried yet.
		d_pins.connect();
		Map<Control, FDSParseRecord> ctrlRecs = d_ctrls.getRecords();

		// Controls missing an input, and then those that take one of them
		Set<Control> declined = Collections.newSetFromMap(new IdentityHashMap<>());
		// Repeats passes until one declines nothing new. Example: control B takes control A, and
		// A's input names a missing ID. A is declined, then B's request from A is disconnected and
		// B is declined as well.
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Request r : d_pins.getRequests()) {
				// Disconnects the sink from the declined control and clears source, so the request
				// counts as unresolved here and below.
				if (r.source instanceof Control && declined.contains(r.source)) {
					r.sink.getInputPin().disconnect(r.source.getOutputPins().get(0));
					r.source = null;
				}
				// Only controls that ControlParser recorded are declined; add returns false for a
				// control already declined.
				if (r.source == null && r.sink instanceof Control && ctrlRecs.containsKey(r.sink)
						&& declined.add((Control) r.sink)) {
					changed = true;
				}
			}
		}

		Set<String> declinedNames = new HashSet<>();
		for (Control c : declined) {
			declinedNames.add(c.getName());
			FDSParseRecord rec = ctrlRecs.get(c);
			// Removing the control and its bridge, then re-adding its record, hands the whole
			// control back as written.
			getContainer().getBridges().remove(c);
			getParsingInfo().getParseResult().extractedObjs.removeIf(o -> o == c);
			getParsingInfo().getParseResult().unparsedRecords.add(rec);
			addWarning(rec, String.format(Intl.intl("An input of control %s is not in the model."), c.getName()),
				Intl.intl("Adding to additional records section."));
		}

		for (Request r : d_pins.getRequests()) {
			// Resolved requests are skipped, and so are declined sinks, since their full record is
			// already kept.
			if (r.source != null || declined.contains(r.sink)) continue;
			String field = PinConnParser.fieldNaming(r.rec, r.sourceId);
			String why = declinedNames.contains(r.sourceId)
				? Intl.intl("Control %s is kept in the additional records.")
				: Intl.intl("Device or control %s could not be found.");
			addWarning(r.rec, String.format(why, r.sourceId),
				String.format(Intl.intl("Keeping %s as written."), field != null ? field : r.sourceId));
			// When no field names the ID, only the warning is given.
			if (field != null && r.sink instanceof ICustomFDSPropsContainer) {
				keepAsCustom((ICustomFDSPropsContainer) r.sink, r.rec, field);
			}
		}
	}
}
