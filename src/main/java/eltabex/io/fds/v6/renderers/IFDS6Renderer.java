package eltabex.io.fds.v6.renderers;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.io.fds.IFDSRecordRenderer;

/** Writes the FDS 6 records of some types of model objects. */
public interface IFDS6Renderer {

	/** Adds the types of object this renderer writes. */
	void getPyroTypes(Set<Class<? extends IPyroObject>> types);

	/** The objects in the order they are written. */
	Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs);

	/** Whether obj, which a written object depends on, is to be written; newObj: it isn't written for itself. */
	boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj);

	/** Fills the fields of the singleton records (HEAD, TIME, MISC, DUMP, ...) its objects set. */
	void fillSingletonRecords(SingletonRecords srecs, Collection<IPyroObject> objs);

	/** Writes the records of the objects; returns whether any was written. */
	boolean render(IFDSRecordRenderer renderer, Collection<? extends IPyroObject> objs);
}
