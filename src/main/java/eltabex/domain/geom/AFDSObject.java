package eltabex.domain.geom;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/** Base of the model objects that are written as FDS records with a place in the model. */
public abstract class AFDSObject extends NamedPyroObject implements ICustomFDSPropsContainer, IDirectDependent {

	static final long serialVersionUID = 1L;

	/** Custom FDS props by record type. */
	private Map<String, CustomFDSProps> d_customProps;

	protected AFDSObject(String name) {
		super(name);
		d_customProps = new LinkedHashMap<>();
	}

	/** Whether a device or control can switch this object on and off. */
	public boolean isControllable() {
		return true;
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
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
		o.d_customProps = new LinkedHashMap<>(d_customProps);
		return o;
	}

	/** The base object refers to no other object. */
	@Override
	public void takeDepSnapshot(DepList dep) {
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		return EmptyTask.INSTANCE;
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
}
