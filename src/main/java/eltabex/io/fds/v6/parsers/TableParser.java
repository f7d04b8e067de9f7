/*
 * Collects TABL rows into spray pattern tables, with every row of one ID appended to one table. It
 * keeps each table's source records. In postProcess, a table that no device property in the model
 * points to is withdrawn from the extracted objects, and its rows return to the additional
 * records.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.devices.DeviceProp;
import eltabex.domain.devices.SprayPatternTable;
import eltabex.io.fds.FDSParseRecord;

/** Reads the TABL rows into tables, one a table ID, for the spray patterns of PROP records. */
public class TableParser extends AFDS6Parser {

	/**
	 * Keyed by table ID in first-seen order, so postProcess visits the tables in that order.
	 */
	private final Map<String, SprayPatternTable> d_tables = new LinkedHashMap<>();

	/**
	 * Keyed by identity, with the records that built each table, so they can be handed back as
	 * written.
	 */
	private final Map<SprayPatternTable, List<FDSParseRecord>> d_rows = new IdentityHashMap<>();

	public TableParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("TABL");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String id = rec.getString("ID");
		List<Object> data = rec.getList("TABLE_DATA", true);
		if (id == null || data.isEmpty()) {
			addWarning(rec, Intl.intl("Unable to process TABL record: ID or TABLE_DATA missing"),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		double[] row = new double[data.size()];
		// A single non-numeric value rejects only this row; earlier rows of the same ID stay in
		// their table.
		for (int i = 0; i < row.length; i++) {
			if (!(data.get(i) instanceof Number)) {
				addWarning(rec, String.format(Intl.intl("Unable to process TABL record: %s is not a number"), data.get(i)),
					Intl.intl("Adding to additional records section."));
				return false;
			}
			row[i] = ((Number) data.get(i)).doubleValue();
		}
		SprayPatternTable table = d_tables.get(id);
		// Only the first row of an ID creates and flags the table; later rows just append.
		if (table == null) {
			table = new SprayPatternTable(id);
			d_tables.put(id, table);
			d_rows.put(table, new ArrayList<>());
			flagObjectAdded(table);
		}
		table.addRow(row);
		d_rows.get(table).add(rec);
		// Runs once per row, so every row's extra fields reach the same table.
		parseCustomFDSProps(table, rec);
		return true;
	}

	/** The rows of the tables no device property uses go back to the additional records. */
	@Override
	public void postProcess() {
		for (SprayPatternTable table : d_tables.values()) {
			if (isUsed(table)) continue;
			// Removal is by reference, so another object equal to the table is not affected.
			getParsingInfo().getParseResult().extractedObjs.removeIf(o -> o == table);
			getParsingInfo().getParseResult().unparsedRecords.addAll(d_rows.get(table));
		}
	}

	private boolean isUsed(SprayPatternTable table) {
		for (Composite<?> list : getContainer().getLists()) {
			for (DeviceProp p : list.flatten(DeviceProp.class)) {
				// Compares references, so only a property holding this very table counts as a use.
				if (p.getSprayTable() == table) return true;
			}
		}
		return false;
	}
}
