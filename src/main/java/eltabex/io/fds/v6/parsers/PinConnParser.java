package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.Composite;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.IControl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSParseRecord;

/**
 * Connects the inputs of objects to the devices and controls their records name (DEVC_ID,
 * CTRL_ID, INPUT_ID). They are connected once all exist; those not found go to {@link PinConnFinisher}.
 */
public class PinConnParser extends AFDS6Parser {

	/** One object's request for the output of the device or control of an ID. */
	static final class Request {

		final ISignalSink sink;

		final String sourceId;

		final FDSParseRecord rec;

		/** The device or control connected, or null. */
		ISignalSource source;

		Request(ISignalSink sink, String sourceId, FDSParseRecord rec) {
			this.sink = sink;
			this.sourceId = sourceId;
			this.rec = rec;
		}
	}

	/**
	 * The requests are kept in the order asked; d_tried is an index into this list.
	 */
	private final List<Request> d_requests = new ArrayList<>();

	/** The bridge made for each device or control that drives model objects. */
	private final Map<ISignalSource, ControlBridge> d_bridges = new IdentityHashMap<>();

	/** The requests before this one have been tried. */
	private int d_tried;

	public PinConnParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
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

	/** Requests the sink's input from the output of the ID's device or control; a sink's requests keep their order. */
	public void requestInput(ISignalSink sink, String sourceId, FDSParseRecord rec) {
		// A null sink or ID requests nothing and gives no warning.
		if (sink == null || sourceId == null) return;
		d_requests.add(new Request(sink, sourceId, rec));
	}

	@Override
	public void postProcess() {
		connect();
	}

	/** Connects the requests not tried yet: model objects through a bridge of the source, devices and controls directly. */
	void connect() {
		// d_tried also moves past requests whose source is not found. Their source stays null for
		// PinConnFinisher, and a later call tries only newer requests.
		for (; d_tried < d_requests.size(); d_tried++) {
			Request r = d_requests.get(d_tried);
			// A CTRL_ID looks for a control first, and any other field for a device first. This
			// only matters when a device and a control share the ID.
			r.source = findSource(r.sourceId, r.sourceId.equals(r.rec.getString("CTRL_ID")));
			if (r.source == null) continue;
			// A sink that is itself a source connects directly. Other objects share one bridge per
			// source, made on first use, named after the source and added to the model's bridges.
			ISignalSource driver = r.sink instanceof ISignalSource ? r.source : d_bridges.computeIfAbsent(r.source, src -> {
				ControlBridge b = new ControlBridge(src.getName());
				b.getInputPin().connect(src.getOutputPins().get(0));
				getContainer().getBridges().add(b);
				return b;
			});
			r.sink.getInputPin().connect(driver.getOutputPins().get(0));
		}
	}

	/** The requests, in the order asked. */
	List<Request> getRequests() {
		return Collections.unmodifiableList(d_requests);
	}

	/** The ID's device or control, made by this parse, else the model's; devices first unless ctrlFirst. */
	private ISignalSource findSource(String id, boolean ctrlFirst) {
		// Objects made by this parse win over the model's, each in the type order.
		List<Class<? extends ISignalSource>> order = ctrlFirst ? List.of(IControl.class, IDevice.class)
			: List.of(IDevice.class, IControl.class);
		for (Class<? extends ISignalSource> type : order) {
			ISignalSource s = findObject(type, id);
			if (s != null) return s;
		}
		for (Class<? extends ISignalSource> type : order) {
			// The first object with the name across all the model's lists is returned.
			for (Composite<?> list : getContainer().getLists()) {
				for (ISignalSource s : list.flatten(type)) {
					if (id.equals(s.getName())) return s;
				}
			}
		}
		return null;
	}

	/** The field of the record that names the ID, or null. */
	static String fieldNaming(FDSParseRecord rec, String id) {
		// CTRL_ID is checked before DEVC_ID, then any field whose value equals the ID or whose
		// list contains it, such as INPUT_ID.
		for (String f : List.of("CTRL_ID", "DEVC_ID")) {
			if (id.equals(rec.getString(f))) return f;
		}
		for (Map.Entry<String, Object> e : rec.getProperties().entrySet()) {
			Object v = e.getValue();
			if (id.equals(v) || v instanceof List && ((List<?>) v).contains(id)) return e.getKey();
		}
		return null;
	}
}
