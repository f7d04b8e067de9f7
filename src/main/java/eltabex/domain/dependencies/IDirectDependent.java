package eltabex.domain.dependencies;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;

import thunderheadeng.util.Task;

/** A model object that refers to other model objects. */
public interface IDirectDependent extends IPyroObject {

	/** Lists the objects this one depends on. */
	void takeDepSnapshot(DepList dep);

	/** Removes the candidates that can't replace obj here; a null candidate stands for removing obj. */
	<T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements);

	/** The task that puts repl (null: nothing) where this object refers to old. */
	Task taskReplaceDep(IPyroObject old, IPyroObject repl);

	/** The task that brings this object up to date after obj has changed. */
	Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot);
}
