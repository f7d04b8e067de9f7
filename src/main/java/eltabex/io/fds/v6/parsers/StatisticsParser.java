package eltabex.io.fds.v6.parsers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import eltabex.domain.devices.IDevice;
import eltabex.domain.output.MeasureStat;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Reads the DEVC records of statistics (a STATISTICS over a region, XB, or over the surfaces of a
 * SURF_ID, rather than at a point) into the model's statistics; the other DEVC records are
 * {@link DeviceParser}'s.
 */
public class StatisticsParser extends AFDS6Parser {

	/** The records whose ID an earlier DEVC record has. */
	private Set<FDSParseRecord> d_duplicates = Collections.emptySet();

	public StatisticsParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	/** Whether the DEVC record is of statistics: it has STATISTICS and no XYZ. */
	static boolean isStatistics(FDSParseRecord rec) {
		return rec.contains("STATISTICS") && !rec.contains("XYZ");
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("DEVC");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	/** Notes the records that repeat an ID first. */
	@Override
	public void process(Collection<FDSParseRecord> parsedRecs, Collection<FDSParseRecord> unparsedRecs)
			throws FDSRecordFormatException {
		// Set before the records are handled, so the per-record step checks against this batch's
		// repeats and not the empty default.
		d_duplicates = DeviceParser.duplicates(parsedRecs);
		super.process(parsedRecs, unparsedRecs);
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		// Point devices belong to DeviceParser; returning true keeps this parser from declining
		// them.
		if (!isStatistics(rec)) return true;
		if (d_duplicates.contains(rec)) return DeviceParser.declineDuplicate(this, rec);

		MeasureStat stat = new MeasureStat(parseName(rec, "ID", IDevice.class));
		stat.setFDSQuantity(rec.getString("QUANTITY"));
		stat.setSpecId(rec.getString("SPEC_ID"));
		stat.setStatistics(rec.getString("STATISTICS"));
		stat.setXB(DeviceParser.readXB(rec));

		// A name clash is checked against every device, not only statistics.
		int exists = existsStatus(rec, stat, IDevice.class);
		if (exists != 0) return convertToReturn(exists);

		getContainer().getMsrStatMgr().add(stat);
		flagObjectAdded(stat);
		parseCustomFDSProps(stat, rec);
		// When XB gave no box, XB is kept on the statistics as a custom field.
		if (stat.getXB() == null) keepAsCustom(stat, rec, "XB");
		// These fields are not modelled on statistics and stay with it as custom fields.
		keepAsCustom(stat, rec, "PROP_ID", "CTRL_ID", "DEVC_ID", "SETPOINT");
		return true;
	}
}
