package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.AWriteablePyroObject;
import eltabex.domain.Composite;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.IFDSRecordParser;

/**
 * Base of the FDS 6 record parsers: process(record) makes the model objects of one record and
 * returns false to keep the record, as it stands, in the model's additional records.
 */
public abstract class AFDS6Parser implements IFDSRecordParser {

	private final FDS6ParsingInfo d_info;

	protected AFDS6Parser(FDS6ParsingInfo parsingInfo) {
		d_info = parsingInfo;
	}

	public FDS6ParsingInfo getParsingInfo() { return d_info; }

	/** The model the objects go to. */
	public PyroMod getContainer() { return d_info.getContainer(); }

	/** Makes the objects of one record; false keeps the record in the additional records. */
	protected abstract boolean process(FDSParseRecord rec) throws FDSRecordFormatException;

	/** Processes each record; one declined or unreadable (warned) goes to the additional records. */
	@Override
	public void process(Collection<FDSParseRecord> parsedRecs, Collection<FDSParseRecord> unparsedRecs)
			throws FDSRecordFormatException {
		for (FDSParseRecord rec : parsedRecs) {
			boolean ok;
			try {
				ok = process(rec);
			} catch (FDSRecordFormatException | RuntimeException e) {
				addWarning(rec, String.format(Intl.intl("Unable to process %s record: %s"), rec.getType(), e.getMessage()),
					Intl.intl("Adding to additional records section."));
				ok = false;
			}
			// A declined or failed record is kept as it was read.
			if (!ok) unparsedRecs.add(rec);
		}
		// Runs once after every record, whether or not some failed.
		done();
	}

	/** Runs after this parser's records are processed. */
	protected void done() throws FDSRecordFormatException {
	}

	@Override
	public void postProcess() throws FDSRecordFormatException {
	}

	protected void addWarning(FDSParseRecord rec, String message, String action) {
		d_info.addWarning(rec, message, action);
	}

	/** Counts the object as made by the parse; marked to be written even if nothing uses it. */
	protected void flagObjectAdded(IPyroObject obj) {
		d_info.getParseResult().extractedObjs.add(obj);
		// Objects read from the file are forced out on export even when nothing refers to them.
		if (obj instanceof AWriteablePyroObject) ((AWriteablePyroObject) obj).setForceWrite(true);
	}

	protected void flagObjectsAdded(Collection<? extends IPyroObject> objs) {
		for (IPyroObject o : objs) flagObjectAdded(o);
	}

	/** Keeps as custom FDS props the fields outside the spec or marked unsupported; deprecated ones are dropped. */
	protected void parseCustomFDSProps(ICustomFDSPropsContainer obj, FDSParseRecord rec) {
		Map<String, String> unsupported = new LinkedHashMap<>();
		getUnsupportedFields(rec.getType(), unsupported);
		Map<String, String> custom = new LinkedHashMap<>();
		boolean hasUnsupported = false;
		FDSRecordSpec spec = rec.getSpec();
		for (Map.Entry<String, Object> e : rec.getProperties().entrySet()) {
			String mark = unsupported.get(e.getKey());
			boolean outside = !spec.fields.containsKey(e.getKey());
			// A field is kept when marked UNSUPPORTED, or when it is outside the spec and
			// unmarked. A field marked with a version is dropped; an unmarked spec field is left
			// for the parser to read.
			if ("UNSUPPORTED".equals(mark) || (outside && mark == null)) {
				putField(custom, rec, e.getKey(), e.getValue());
				// Only fields named in the unsupported map set this. Fields merely outside the
				// spec do not list the record in extractedUnsupportedRecs.
				hasUnsupported |= mark != null;
			}
		}
		// With nothing to keep, the object is unchanged and the record is not listed.
		if (custom.isEmpty()) return;
		if (hasUnsupported) d_info.getParseResult().extractedUnsupportedRecs.add(rec);
		addCustomFDSProps(obj, rec, custom);
	}

	/** Keeps the given fields the record holds as custom FDS props; props the object has stay. */
	protected void keepAsCustom(ICustomFDSPropsContainer obj, FDSParseRecord rec, String... fields) {
		Map<String, String> custom = new LinkedHashMap<>();
		for (String f : fields) {
			Object v = rec.get(f);
			if (v != null) putField(custom, rec, f, v);
		}
		if (!custom.isEmpty()) addCustomFDSProps(obj, rec, custom);
	}

	/** Keeps as custom FDS props the spec fields the record holds that were not read. */
	protected void keepUnread(ICustomFDSPropsContainer obj, FDSParseRecord rec, Set<String> read) {
		List<String> unread = new ArrayList<>();
		for (String f : rec.getProperties().keySet()) {
			if (rec.getSpec().fields.containsKey(f) && !read.contains(f)) unread.add(f);
		}
		keepAsCustom(obj, rec, unread.toArray(new String[0]));
	}

	/** Puts the field's FDS text into the map; a list with unset positions by its set ones, as FIELD(2). */
	private static void putField(Map<String, String> custom, FDSParseRecord rec, String field, Object value) {
		// A list without gaps is written whole. [1.0, null, 3.0] for F gives F(1) and F(3),
		// counted from 1.
		if (!(value instanceof List) || !((List<?>) value).contains(null)) {
			custom.put(field, renderField(rec, field, value));
			return;
		}
		List<?> l = (List<?>) value;
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i) != null) custom.put(field + "(" + (i + 1) + ")", renderField(rec, field, l.get(i)));
		}
	}

	/** The FDS text of a field's value: by the field's spec, else by the value's own type. */
	private static String renderField(FDSParseRecord rec, String field, Object value) {
		// Uses the application's shared render props.
		FDSRenderProps props = EltaBex.getApp().getFDSRenderProps();
		FDSRecordSpec.Field f = rec.getSpec().fields.get(field);
		return f != null ? f.renderValue(props, value) : FDSRecordSpec.renderLiteral(props, value);
	}

	/** Adds the fields to the object's custom props of the record's type; those it has are kept. */
	private static void addCustomFDSProps(ICustomFDSPropsContainer obj, FDSParseRecord rec, Map<String, String> custom) {
		obj.setCustomFDSProps(rec.getType(), CustomFDSProps.union(obj.getCustomFDSProps(rec.getType()), CustomFDSProps.get(custom)));
	}

	/** Puts a rendered field, {@code NAME=value}, into the map of custom FDS props. */
	protected static void collectCustomVal(Map<String, String> props, String rendered) {
		// Splits at the first '=', so the value may hold '='. Text without '=' throws
		// StringIndexOutOfBoundsException.
		int eq = rendered.indexOf('=');
		props.put(rendered.substring(0, eq), rendered.substring(eq + 1));
	}

	/** The record's name field, or, when it is missing, the record type numbered to be unique. */
	protected String parseName(FDSParseRecord rec, String field, Class<? extends INamed> type) {
		String name = rec.getString(field);
		// An empty name counts as missing.
		if (name != null && !name.isEmpty()) return name;
		Set<String> used = getContainer().getNames(type);
		name = rec.getType();
		// Tries the bare type, then OBST2, OBST3 and so on. A name only counts as taken once its
		// object is in the model, so two unnamed records get the same name unless the first object
		// is added before the second call.
		for (int i = 2; used.contains(name); i++) name = rec.getType() + i;
		return name;
	}

	/** 0: no object of the name, 1: an equal one, 2: a different one (warned). */
	protected <T extends INamed> int existsStatus(FDSParseRecord rec, T obj, Class<T> type) {
		for (Composite<?> list : listsOf(type)) {
			for (T o : list.flatten(type)) {
				// The object itself is skipped by identity. The first other object with the name
				// decides; an equal one gives 1 without a warning.
				if (o != obj && o.getName().equals(obj.getName())) {
					if (o.equals(obj)) return 1;
					addWarning(rec, String.format(Intl.intl("An object named %s exists already."), obj.getName()),
						Intl.intl("Adding to additional records section."));
					return 2;
				}
			}
		}
		return 0;
	}

	/** What process returns for an existsStatus: true for an equal object, false for a clash. */
	protected boolean convertToReturn(int existStatus) {
		// Only status 1 gives true.
		return existStatus == 1;
	}

	private List<Composite<?>> listsOf(Class<?> type) {
		List<Composite<?>> out = new ArrayList<>();
		PyroMod m = getContainer();
		for (Composite<?> c : m.getLists()) {
			// Lists whose member type is a supertype or subtype of type are searched.
			if (c.getMemberType().isAssignableFrom(type) || type.isAssignableFrom(c.getMemberType())) out.add(c);
		}
		return out;
	}

	/** The object of the type and name that this parse made, or null. */
	protected <T> T findObject(Class<T> type, String name) {
		return d_info.findObject(type, name);
	}

	/** The model's default surface: MISC SURF_DEFAULT, else INERT. */
	protected Surface getDefaultMat() {
		Surface s = getContainer().getSimParams().getMisc().getSurfDefault();
		// Falls back to the predefined INERT surface.
		return s != null ? s : getContainer().getSurfaceMgr().get(PredefSurf.INERT);
	}

	/** The named surface the filter (null: any) accepts; else, with a warning, the default. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Surface getSurfaceSafe(FDSParseRecord rec, String name, Predicate filter) {
		Surface s = name == null ? null : getContainer().getSurfaceMgr().get(name);
		// A null name, an unknown name or a surface the filter rejects all give a warning and the
		// default.
		if (s == null || (filter != null && !filter.test(s))) {
			addWarning(rec, String.format(Intl.intl("Surface %s could not be used."), name),
				Intl.intl("Using the default surface."));
			return getDefaultMat();
		}
		return s;
	}

	/** Requests the sink's input from what the first field the record holds names. */
	protected void markSingleInputForRetrieval(FDSParseRecord rec, ISignalSink sink, PinConnParser pins, String... fields) {
		for (String f : fields) {
			// Fields are tried in order; only the first one present is used.
			if (rec.contains(f)) {
				pins.requestInput(sink, rec.getString(f), rec);
				return;
			}
		}
	}
}
