package eltabex.domain;

import thunderheadeng.geometry.objs.node.IGeomNode;

/** A model object whose geometry is a node tree, read and replaced whole. */
public interface IPyroGeomSrc extends IPyroObject {

	IGeomNode getGeom();

	/**
	 * The given tree replaces the whole geometry; it is not merged into the old one.
	 */
	void setGeom(IGeomNode geom);
}
