package eltabex.domain.geom;

import eltabex.domain.signals.ISignalSink;

import thunderheadeng.geometry.AABox;

/** A hole cut into obstructions; devices and controls may open and close it. */
public interface IHole extends IModelObj, ISignalSink {

	/**
	 * The bounds Obstruction.intersectHoles cuts boxes by.
	 */
	AABox getBounds();
}
