package eltabex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import eltabex.PyroMod;

/** A named group of model objects of one type, which may hold sub-groups of its own kind. */
public class Composite<T extends IPyroObject> extends NamedPyroObject implements Serializable {

	static final long serialVersionUID = 1L;

	/** Returned by {@link #getProperty} when the objects hold different values. */
	public static final Object NON_UNIFORM = new Object() {
		// Named so it reads clearly when printed; callers compare it by identity.
		@Override public String toString() { return "NON_UNIFORM"; }
	};

	/** A property that can be read and written on the objects of one type. */
	public interface IObjectProp<O, V> {

		void set(O obj, V val);

		Object get(O obj);
	}

	/** Base of the object properties. */
	public static abstract class AObjectProp<O, V> implements IObjectProp<O, V> {

		/** The callers name the objects' type, which nothing reads. */
		public AObjectProp(Class<O> type) {}
	}

	/** The value all the objects share (null for none), else {@link #NON_UNIFORM}. */
	public static <O, V> Object getProperty(IObjectProp<O, V> prop, Collection<? extends O> objs) {
		// An empty collection gives null, the same as objects whose values are all null.
		Object val = null;
		boolean first = true;
		for (O o : objs) {
			Object v = prop.get(o);
			if (first) {
				val = v;
				first = false;
			} else if (!(val == null ? v == null : val.equals(v))) {
				return NON_UNIFORM;
			}
		}
		return val;
	}

	/** Sets the property on every object. */
	public static <O, V> void setProperty(IObjectProp<O, V> prop, V val, Collection<? extends O> objs) {
		for (O o : objs) {
			prop.set(o, val);
		}
	}

	private final Class<T> d_memberType;

	private final List<IPyroObject> d_members;

	/** The model that holds this group at its top, or null. */
	private transient PyroMod d_domain;

	/**
	 * The pause count and pending flag are only used on the outermost group. Being transient, a
	 * deserialized group starts unpaused with nothing pending.
	 */
	private transient int d_pauseCount;

	private transient boolean d_pendingChange;

	public Composite(String name, Class<T> memberType) {
		super(name);
		d_memberType = memberType;
		d_members = new ArrayList<>();
	}

	public Class<T> getMemberType() { return d_memberType; }

	/** The model this group belongs to, or null. */
	public PyroMod getDomain() { return getRoot().d_domain; }

	/** Makes this group a list of the model. */
	public void setDomain(PyroMod domain) { d_domain = domain; }

	/** The object of the member type with the given name, or null. */
	public T get(String name) {
		for (T t : flatten()) {
			// Only named members match. The first match in depth-first order wins, and a null name
			// throws.
			if (t instanceof INamed && name.equals(((INamed) t).getName())) return t;
		}
		return null;
	}

	/** The direct members: objects and sub-groups. */
	public List<IPyroObject> getMembers() {
		return Collections.unmodifiableList(d_members);
	}

	/** Every object of the member type in this group and its sub-groups, in order. */
	public List<T> flatten() {
		return flatten(d_memberType);
	}

	/** Every object of the given type in this group and its sub-groups, in order. */
	public <S> List<S> flatten(Class<S> type) {
		List<S> out = new ArrayList<>();
		for (IPyroObject o : d_members) {
			if (o instanceof Composite) {
				out.addAll(((Composite<?>) o).flatten(type));
			} else if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	/** The members the test accepts; those not of its type are passed over. */
	@SuppressWarnings("unchecked")
	public <S> List<S> flatten(Predicate<S> test) {
		List<S> out = new ArrayList<>();
		for (T t : flatten()) {
			try {
				// The cast is unchecked. A member of the wrong type fails inside the test, and any
				// ClassCastException the test throws counts as no match.
				if (test.test((S) t)) out.add((S) t);
			} catch (ClassCastException e) {
				// not of the type the test takes
			}
		}
		return out;
	}

	public boolean contains(Object o) {
		for (IPyroObject m : d_members) {
			// Members are compared by identity, not equals().
			if (m == o || m instanceof Composite && ((Composite<?>) m).contains(o)) return true;
		}
		return false;
	}

	/** Adds an object or a sub-group; false when it is here already. */
	public boolean add(IPyroObject p) {
		for (IPyroObject m : d_members) {
			// Only direct members are checked. An object already in a sub-group can still be added
			// here.
			if (m == p) return false;
		}
		d_members.add(p);
		// The parent is set so the new member's own changes reach this group.
		p.setParent(this);
		changedEvt();
		return true;
	}

	/** Removes an object or a sub-group from this group or its sub-groups. */
	public boolean remove(IPyroObject p) {
		for (IPyroObject m : d_members) {
			if (m == p) {
				// The loop returns straight after removing, so the list is not iterated again
				// after the change.
				d_members.remove(m);
				p.setParent(null);
				changedEvt();
				return true;
			}
			// The event for a removal in a sub-group is fired by that sub-group.
			if (m instanceof Composite && ((Composite<?>) m).remove(p)) return true;
		}
		return false;
	}

	/** The outermost group that holds this one. */
	private Composite<?> getRoot() {
		Composite<?> c = this;
		while (c.getParent() != null) c = c.getParent();
		return c;
	}

	/** Holds change events back until {@link #resumeUpdates()}; pauses nest. */
	public void pauseUpdates() {
		getRoot().d_pauseCount++;
	}

	/** Ends a pause; the last one sends one change event for all the changes held back. */
	public void resumeUpdates() {
		Composite<?> root = getRoot();
		// Only the pause that brings the count to zero fires, and only if something changed
		// meanwhile. Several changes give one event.
		if (--root.d_pauseCount == 0 && root.d_pendingChange) {
			root.d_pendingChange = false;
			root.fireChanged();
		}
	}

	@Override
	public void changedEvt() {
		childChanged(this);
	}

	/** Called when a member, or this group, has changed. */
	void childChanged(IPyroObject o) {
		Composite<?> root = getRoot();
		// Paused: only the pending flag is noted, and no event is fired now.
		if (root.d_pauseCount > 0) {
			root.d_pendingChange = true;
		} else {
			root.fireChanged();
		}
	}

	/** Tells the model, or whoever holds the outermost group, that it has changed. */
	protected void fireChanged() {
		// The outermost group reports to its model when it has one. Otherwise the change goes
		// through the inherited handling.
		if (d_domain != null) d_domain.changedEvt(PyroMod.EVT_MODEL_CHANGED);
		else super.changedEvt();
	}
}
