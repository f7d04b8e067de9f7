package eltabex.domain.geom;

import eltabex.domain.IPyroObject;

/** A model object whose faces carry surfaces. */
public interface ISurfObj extends IPyroObject {
}
