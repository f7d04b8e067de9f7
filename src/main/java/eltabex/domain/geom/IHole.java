package eltabex.domain.geom;

import eltabex.domain.IPyroObject;

/** A hole cut into obstructions. */
public interface IHole extends IPyroObject {
}
