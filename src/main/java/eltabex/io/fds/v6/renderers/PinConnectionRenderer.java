package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.IDevice;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.InPin;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Writes the connections of objects to the devices and controls that drive them (DEVC_ID,
 * CTRL_ID, INPUT_ID), under the FDS names the name map gives them. Bridges write no record;
 * logic without one (NotOp, AndOp, from splitting obstructions around holes) becomes CTRL records.
 */
public class PinConnectionRenderer extends AFDS6Renderer {

	/** The FDS names of the devices and controls. */
	private final FDSNameMap d_nameMap;

	/** The records that wait for the ID of what drives them, in the order marked. */
	private final List<Marked> d_marked = new ArrayList<>();

	/** The ID of the CTRL record written for each logic operator. */
	private final Map<ISignalSource, String> d_opIds = new IdentityHashMap<>();

	/** The ID of the CTRL record written for each logic, by function and inputs. */
	private final Map<String, String> d_logicIds = new HashMap<>();

	/** A record to be given the ID of what drives the pin. */
	private static final class Marked {

		final InPin pin;

		final FDSRenderRecord rec;

		final String ctrlField;

		final String devcField;

		Marked(InPin pin, FDSRenderRecord rec, String ctrlField, String devcField) {
			this.pin = pin;
			this.rec = rec;
			this.ctrlField = ctrlField;
			this.devcField = devcField;
		}
	}

	/** The FDS ID of what drives a pin, and whether it is a device. */
	private static final class Ref {

		final String id;

		final boolean device;

		Ref(String id, boolean device) {
			this.id = id;
			this.device = device;
		}
	}

	public PinConnectionRenderer(FDSNameMap nameMap) {
		d_nameMap = nameMap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ControlBridge.class);
	}

	/** A bridge driven by logic is written: its logic becomes CTRL records. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		// Only the bridge's first connection is looked at.
		return obj instanceof ControlBridge && isLogic(firstSource(((ControlBridge) obj).getInputPin()));
	}

	/** Writes the CTRL records of the logic behind a bridge, if not written yet. */
	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		ControlBridge bridge = (ControlBridge) obj;
		ISignalSource src = firstSource(bridge.getInputPin());
		// Returns false when the logic was already written, or when nothing reaches it.
		if (!isLogic(src) || d_opIds.containsKey(src)) return false;
		return renderLogic(rr, src, bridge.getName()) != null;
	}

	/**
	 * Marks the record to get, in ctrlField or devcField (null: the other), the ID of what drives the
	 * pin through any bridges; the next {@link #renderConnections} fills and writes it.
	 */
	public void markForInputRetrieval(InPin pin, FDSRenderRecord rec, String ctrlField, String devcField) {
		d_marked.add(new Marked(pin, rec, ctrlField, devcField));
	}

	/** Fills the marked records and writes them for the object, after the CTRL records of their logic. */
	public void renderConnections(IFDSRecordRenderer rr, IPyroObject obj) {
		// The list is copied and cleared before resolving, so the loop runs over a fixed list.
		List<Marked> marked = new ArrayList<>(d_marked);
		d_marked.clear();
		for (Marked m : marked) {
			Ref ref = resolve(rr, first(m.pin));
			if (ref != null) {
				String field = ref.device ? m.devcField : m.ctrlField;
				// A null field falls back to the other one. With devcField null, a device's ID
				// goes into ctrlField.
				m.rec.setValue(field != null ? field : ref.device ? m.ctrlField : m.devcField, ref.id);
			}
			// The record is written even when nothing drives the pin, with neither field set.
			rr.render(m.rec, obj);
		}
	}

	/** The INPUT_IDs of what is connected to the pin, in order; needed logic CTRL records are written first. */
	public List<String> renderInputIds(IFDSRecordRenderer rr, InPin pin) {
		List<String> ids = new ArrayList<>();
		for (IOutPin p : pin.getConnections()) {
			Ref ref = resolve(rr, p);
			// Unresolved connections are skipped, so the IDs follow the connection order without
			// gaps.
			if (ref != null) ids.add(ref.id);
		}
		return ids;
	}

	/** The ID behind the pin through bridges (logic behind one is named by it); null if nothing drives it. */
	private Ref resolve(IFDSRecordRenderer rr, IOutPin pin) {
		if (pin == null) return null;
		ISignalSource src = pin.getSource();
		String name = null;
		if (src instanceof ControlBridge) {
			InPin in = ((ControlBridge) src).getInputPin();
			ISignalSource up = firstSource(in);
			// A bridge not fed by logic is followed through its first connection, so chains of
			// bridges resolve to the source at their end.
			if (!isLogic(up)) return resolve(rr, first(in));
			// Logic behind a bridge takes the bridge's name.
			name = src.getName();
			src = up;
		}
		if (isLogic(src)) {
			String id = renderLogic(rr, src, name);
			return id == null ? null : new Ref(id, false);
		}
		if (src instanceof IDevice) {
			return new Ref(d_nameMap.mapToName("DEVC", src), true);
		}
		// Any source that is neither logic nor a device is named as a CTRL.
		return new Ref(d_nameMap.mapToName("CTRL", src), false);
	}

	/**
	 * Writes once, after its inputs, the CTRL record of a NotOp (inverted non-latching 'ALL') or AndOp
	 * (non-latching 'ALL'); equal logic shares a record. Null when nothing reaches its input.
	 */
	private String renderLogic(IFDSRecordRenderer rr, ISignalSource op, String name) {
		String id = d_opIds.get(op);
		if (id != null) return id;
		List<String> inputs = renderInputIds(rr, ((IControl) op).getInputPin());
		// Null is not cached, so the logic is tried again on the next call.
		if (inputs.isEmpty()) return null;
		boolean not = op instanceof NotOp;
		String key = (not ? "NOT:" : "ALL:") + String.join(",", inputs);
		id = d_logicIds.get(key);
		if (id == null) {
			// Default names: D1 gives "D1_invert", and D1 with D2 gives "D1_and_D2". The name is
			// ignored when the logic is already written.
			if (name == null) name = not ? inputs.get(0) + "_invert" : String.join("_and_", inputs);
			id = d_nameMap.generateName("CTRL", name);
			FDSRenderRecord rec = FDS6Const.newRenderRecord("CTRL");
			rec.setValue("ID", id);
			rec.setValue("FUNCTION_TYPE", "ALL");
			rec.setValue("INPUT_ID", inputs);
			// INITIAL_STATE true inverts the ALL, which makes it a NOT.
			rec.setValue("INITIAL_STATE", not, false);
			rec.setValue("LATCH", false, false);
			rr.render(rec, op);
			d_logicIds.put(key, id);
		}
		d_opIds.put(op, id);
		return id;
	}

	private static boolean isLogic(ISignalSource src) {
		return src instanceof NotOp || src instanceof AndOp;
	}

	private static IOutPin first(InPin pin) {
		return pin.getConnections().isEmpty() ? null : pin.getConnections().iterator().next();
	}

	private static ISignalSource firstSource(InPin pin) {
		IOutPin p = first(pin);
		return p == null ? null : p.getSource();
	}
}
