/*
 * Turns each CTRL record into a control added to the model's bridges, then asks the pin parser to
 * wire each named input. INPUT_ID may name CONSTANT at most once and any other input at most once;
 * a repeat declines the record with a warning. getRecords lets later steps find each control's
 * record.
 */
package eltabex.io.fds.v6.parsers;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.controls.Control;
import eltabex.domain.controls.IControl;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.units.UnitDouble;

/** Reads CTRL records into controls of the model. */
public class ControlParser extends AFDS6Parser {

	/** The INPUT_ID entry that stands for CONSTANT. */
	private static final String CONSTANT_INPUT = "CONSTANT";

	private final PinConnParser d_pins;

	/** The record of each control made. */
	private final Map<Control, FDSParseRecord> d_records = new IdentityHashMap<>();

	public ControlParser(FDS6ParsingInfo parsingInfo, PinConnParser pinParser) {
		super(parsingInfo);
		d_pins = pinParser;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("CTRL");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		Control ctrl = new Control(parseName(rec, "ID", IControl.class));
		ctrl.setFunctionType(rec.getString("FUNCTION_TYPE"));

		List<String> inputs = rec.getList("INPUT_ID", true);
		Set<String> seen = new HashSet<>();
		// -1 means INPUT_ID has no CONSTANT. Otherwise its position is kept: INPUT_ID
		// 'A','CONSTANT' gives index 1.
		int constIdx = -1;
		for (int i = 0; i < inputs.size(); i++) {
			String in = inputs.get(i);
			if (CONSTANT_INPUT.equals(in)) {
				if (constIdx >= 0) return decline(rec, Intl.intl("INPUT_ID names CONSTANT more than once."));
				constIdx = i;
			} else if (!seen.add(in)) {
				return decline(rec, String.format(Intl.intl("INPUT_ID names %s more than once."), in));
			}
		}
		ctrl.setConstantIndex(constIdx);
		if (rec.contains("CONSTANT")) ctrl.setConstant(rec.getDouble("CONSTANT"));
		ctrl.setInitialState(rec.getBoolean("INITIAL_STATE", true));
		ctrl.setLatch(rec.getBoolean("LATCH", true));
		UnitDouble delay = rec.getUnitDouble("DELAY", true);
		// A missing DELAY means no delay; any given delay is stored in seconds.
		ctrl.setDelay(delay == null ? 0 : delay.getValue(SI.SECOND));

		// findObject covers only objects this parse made, so a second CTRL with the same ID is
		// declined. existsStatus then compares against the model: an equal control consumes the
		// record without adding, and a differing one keeps the record.
		if (findObject(IControl.class, ctrl.getName()) != null) {
			return decline(rec, String.format(Intl.intl("Duplicate ID %s."), ctrl.getName()));
		}
		int exists = existsStatus(rec, ctrl, IControl.class);
		if (exists != 0) return convertToReturn(exists);

		// The control is added before its inputs are requested, and only after every check has
		// passed, so a declined record never asks the pin parser for anything.
		getContainer().getBridges().add(ctrl);
		flagObjectAdded(ctrl);
		parseCustomFDSProps(ctrl, rec);
		// Keyed by identity, so two controls that compare equal still keep separate records.
		d_records.put(ctrl, rec);
		for (String in : inputs) {
			if (!CONSTANT_INPUT.equals(in)) d_pins.requestInput(ctrl, in, rec);
		}
		return true;
	}

	private boolean decline(FDSParseRecord rec, String why) {
		addWarning(rec, String.format(Intl.intl("Unable to process CTRL record: %s"), why),
			Intl.intl("Adding to additional records section."));
		return false;
	}

	/** The controls this parser made, each with its record. */
	Map<Control, FDSParseRecord> getRecords() {
		return Collections.unmodifiableMap(d_records);
	}
}
