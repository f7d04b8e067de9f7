package eltabex.io.fds.v6.parsers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.DeviceProp;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.measurers.MeasuringDevc;
import eltabex.domain.devices.sprinklers.Nozzle;
import eltabex.domain.devices.sprinklers.Sprinkler;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Reads DEVC records into the model's devices; the kind of device follows its PROP (smoke, heat
 * or sprinkler link, nozzle) or its QUANTITY (aspiration), and the devices whose DEVC_ID names an
 * aspirator are its samplers.
 */
public class DeviceParser extends AFDS6Parser {

	private final PinConnParser d_pins;

	private final PropParser d_props;

	/** IDs of the aspiration devices of the records. */
	private final Set<String> d_aspiratorIds = new HashSet<>();

	/** The records whose ID an earlier DEVC record has. */
	private Set<FDSParseRecord> d_duplicates = Collections.emptySet();

	/** The samplers made, each with its record, to be joined to their aspirators. */
	private final Map<AspiratorSampler, FDSParseRecord> d_samplers = new IdentityHashMap<>();

	public DeviceParser(FDS6ParsingInfo parsingInfo, PinConnParser pinParser, PropParser propParser) {
		super(parsingInfo);
		d_pins = pinParser;
		d_props = propParser;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("DEVC");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	/** Notes the aspirators first, as their samplers may come before them, and repeated IDs. */
	@Override
	public void process(Collection<FDSParseRecord> parsedRecs, Collection<FDSParseRecord> unparsedRecs)
			throws FDSRecordFormatException {
		// Both passes run over all records before any record is processed. Duplicates are known up
		// front so the first record of each ID is the one kept. Aspirator IDs are known so that a
		// sampler read before its aspirator is still recognised.
		d_duplicates = duplicates(parsedRecs);
		for (FDSParseRecord rec : parsedRecs) {
			if (isAspirator(rec) && rec.getString("ID") != null) d_aspiratorIds.add(rec.getString("ID"));
		}
		super.process(parsedRecs, unparsedRecs);
	}

	private static boolean isAspirator(FDSParseRecord rec) {
		return Aspirator.QUANTITY.equalsIgnoreCase(rec.getString("QUANTITY"));
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		// Statistics records count as handled and make no device here.
		if (StatisticsParser.isStatistics(rec)) return true;
		// Only the second and later records with an ID are declined; the first is processed.
		if (d_duplicates.contains(rec)) return declineDuplicate(this, rec);

		String name = parseName(rec, "ID", IDevice.class);
		String quantity = rec.getString("QUANTITY");
		String propId = rec.getString("PROP_ID");
		DeviceProp prop = propId == null ? null : d_props.getProp(propId);
		String aspId = rec.getString("DEVC_ID");
		// A DEVC_ID makes a sampler only when it names an aspirator among these records and this
		// record is not an aspirator itself.
		boolean sampler = aspId != null && !isAspirator(rec) && d_aspiratorIds.contains(aspId);

		ADevice dev;
		// The tests run in this order: aspiration quantity, then sampler, then the PROP's kind,
		// then a smoke-link quantity, else a measuring device. Any PROP kind other than the three
		// links gives a nozzle.
		if (isAspirator(rec)) {
			dev = new Aspirator(name);
		} else if (sampler) {
			dev = new AspiratorSampler(name);
		} else if (prop != null) {
			switch (prop.getKind()) {
				case SMOKE_LINK: dev = new SmokeDetector(name); break;
				case HEAT_LINK: dev = new HeatDetector(name); break;
				case SPRINKLER_LINK: dev = new Sprinkler(name); break;
				default: dev = new Nozzle(name); break;
			}
		} else if (DeviceProp.Kind.SMOKE_LINK.getFDSQuantity().equalsIgnoreCase(quantity)) {
			dev = new SmokeDetector(name);
		} else {
			dev = new MeasuringDevc(name);
		}
		dev.setFDSQuantity(quantity);
		dev.setSpecId(rec.getString("SPEC_ID"));
		dev.setProp(prop);
		if (rec.contains("SETPOINT")) dev.setSetpoint(rec.getDouble("SETPOINT"));
		dev.setLocation(readXYZ(rec));
		dev.setXB(readXB(rec));

		int exists = existsStatus(rec, dev, IDevice.class);
		if (exists != 0) return convertToReturn(exists);

		getContainer().getDevices().add(dev);
		flagObjectAdded(dev);
		parseCustomFDSProps(dev, rec);
		// A field that did not read as the right number of lengths is kept as written.
		if (dev.getLocation() == null) keepAsCustom(dev, rec, "XYZ");
		if (dev.getXB() == null) keepAsCustom(dev, rec, "XB");
		keepAsCustom(dev, rec, "STATISTICS");
		if (propId != null && prop == null) {
			// No warning is given for a PROP the PROP parser declined, but the PROP_ID is kept
			// either way.
			if (!d_props.isDeclined(propId)) {
				addWarning(rec, String.format(Intl.intl("PROP %s could not be found."), propId),
					String.format(Intl.intl("Keeping %s as written."), "PROP_ID"));
			}
			keepAsCustom(dev, rec, "PROP_ID");
		}
		// Samplers wait for done(), after every aspirator has been added. Any other DEVC_ID is
		// kept as written.
		if (sampler) {
			d_samplers.put((AspiratorSampler) dev, rec);
		} else {
			keepAsCustom(dev, rec, "DEVC_ID");
		}
		markSingleInputForRetrieval(rec, dev, d_pins, "CTRL_ID");
		return true;
	}

	/** Joins the samplers to their aspirators. */
	@Override
	protected void done() {
		for (Map.Entry<AspiratorSampler, FDSParseRecord> e : d_samplers.entrySet()) {
			String aspId = e.getValue().getString("DEVC_ID");
			// This finds the last aspirator of that name added in this parse. With none found, the
			// sampler stays unjoined and keeps its DEVC_ID.
			Aspirator asp = findObject(Aspirator.class, aspId);
			if (asp != null) {
				asp.addSampler(e.getKey());
			} else {
				addWarning(e.getValue(), String.format(Intl.intl("Aspirator %s could not be found."), aspId),
					String.format(Intl.intl("Keeping %s as written."), "DEVC_ID"));
				keepAsCustom(e.getKey(), e.getValue(), "DEVC_ID");
			}
		}
	}

	/** The DEVC records whose ID an earlier one of them has. */
	static Set<FDSParseRecord> duplicates(Collection<FDSParseRecord> recs) {
		// An identity set keeps records with equal contents apart. A record without an ID is never
		// a duplicate. For example, IDs A, B, A mark only the third record.
		Set<FDSParseRecord> out = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<String> ids = new HashSet<>();
		for (FDSParseRecord rec : recs) {
			String id = rec.getString("ID");
			if (id != null && !ids.add(id)) out.add(rec);
		}
		return out;
	}

	/** Keeps a DEVC record that repeats an ID in the additional records. */
	static boolean declineDuplicate(AFDS6Parser parser, FDSParseRecord rec) {
		parser.addWarning(rec, String.format(Intl.intl("Unable to process DEVC record: Duplicate ID %s."), rec.getString("ID")),
			Intl.intl("Adding to additional records section."));
		return false;
	}

	/** XB in metres, in the record's order, or null when the record has no XB of six values. */
	static double[] readXB(FDSParseRecord rec) {
		return readLengths(rec, "XB", 6);
	}

	/** XYZ, or null when the record has no XYZ of three values. */
	static UnitPoint3D readXYZ(FDSParseRecord rec) {
		double[] xyz = readLengths(rec, "XYZ", 3);
		return xyz == null ? null : new UnitPoint3D(xyz[0], xyz[1], xyz[2], Geometry.LU);
	}

	/** The field's values in metres, or null when the field has not n values that are lengths. */
	private static double[] readLengths(FDSParseRecord rec, String field, int n) {
		FDSArray vals = rec.getArray(field, false);
		// A wrong count, or any value that is neither a UnitDouble nor a Number, gives null rather
		// than a partial array.
		if (vals == null || vals.size() != n) return null;
		double[] out = new double[n];
		for (int i = 0; i < n; i++) {
			Object v = vals.get(i);
			// Unit values are converted to Geometry.LU; bare numbers are taken as already in that
			// unit.
			if (v instanceof UnitDouble) out[i] = ((UnitDouble) v).getValue(Geometry.LU);
			else if (v instanceof Number) out[i] = ((Number) v).doubleValue();
			else return null;
		}
		return out;
	}
}
