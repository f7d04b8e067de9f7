package eltabex.domain.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.InPin;

import eltabex.util.Util;

import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/** Base of the model objects that are written as FDS records with a place in the model. */
public abstract class AFDSObject extends NamedPyroObject
		implements IModelObj, ICustomFDSPropsContainer, IDirectDependent, ISignalSink {

	static final long serialVersionUID = 1L;

	/** Custom FDS props by record type. */
	private Map<String, CustomFDSProps> d_customProps;

	/** The devices and controls that switch this object. */
	private InPin d_inputPin;

	private boolean d_enabled;

	private boolean d_visible;

	/** The description, written as the comment of the object's records; null for none. */
	private String d_desc;

	/** How the object is split between fire and evacuation meshes; null: in all of them. */
	private Evac d_evac;

	protected AFDSObject(String name) {
		super(name);
		// The map keeps insertion order, so record types stay in the order first set.
		d_customProps = new LinkedHashMap<>();
		d_inputPin = new InPin();
		d_enabled = true;
		d_visible = true;
	}

	@Override
	public InPin getInputPin() { return d_inputPin; }

	@Override
	public boolean isEnabled() { return d_enabled; }

	public void setEnabled(boolean b) {
		d_enabled = b;
		changedEvt();
	}

	@Override
	public boolean isVisible() { return d_visible; }

	public void setVisible(boolean b) {
		d_visible = b;
		changedEvt();
	}

	public String getDesc() { return d_desc; }

	public Evac getEvac() { return d_evac; }

	/** Whether a device or control can switch this object on and off. */
	public boolean isControllable() {
		// Every object here can be switched, and subclasses may say otherwise.
		return true;
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		// A record type never set gives the empty props, not null.
		return d_customProps.getOrDefault(fdsType, CustomFDSProps.EMPTY);
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		d_customProps.put(fdsType, props);
		changedEvt();
	}

	/** A copy with its own custom props. */
	@Override
	public Object clone() {
		AFDSObject o = (AFDSObject) super.clone();
		// The copy gets its own map, but the CustomFDSProps values are shared.
		o.d_customProps = new LinkedHashMap<>(d_customProps);
		o.d_inputPin = new InPin();
		// The copy is switched by the same devices and controls as the original.
		for (IOutPin p : d_inputPin.getConnections()) o.d_inputPin.connect(p);
		return o;
	}

	/** The object depends on the devices and controls that switch it. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		// The link is WEAK, so the object can lose the devices and controls that switch it, or
		// take others.
		dep.add(DLink.WEAK, d_inputPin.getConnectedSources());
	}

	/** A device or control that switches this object may give way to another, or to none. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		// Only a signal source, or null for none, can stand in for a device or control. Other
		// replaced objects leave the candidates as they are.
		if (obj instanceof ISignalSource) Util.keepIfNullOr(replacements, ISignalSource.class);
	}

	/** Switches this object by the replacing device or control instead. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof ISignalSource)) return EmptyTask.INSTANCE;
		// The wires are taken when the task is made, not when it runs, and undo restores exactly
		// this list.
		final List<IOutPin> oldPins = new ArrayList<>(d_inputPin.getConnections());
		return new AUndoableTask() {
			@Override public void run() {
				for (IOutPin p : oldPins) {
					// Every wire from old is dropped, even when old has several pins wired here.
					if (p.getSource() == old) d_inputPin.disconnect(p);
				}
				// Only the replacement's first output pin is wired.
				if (repl != null) d_inputPin.connect(((ISignalSource) repl).getOutputPins().get(0));
				changedEvt();
			}
			@Override public void undo() {
				// Undo drops every wire, including any added after the task was made, before
				// restoring the list taken.
				d_inputPin.disconnectAll();
				for (IOutPin p : oldPins) d_inputPin.connect(p);
				changedEvt();
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
}
