/*
 * Presents one node of a geometry tree to the loader. Its local geometry and each child node are
 * looked up through the shared store on every call.
 */
package eltabex.io.extloader;

import java.util.ArrayList;
import java.util.List;

import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomNode;

import thunderheadeng.geometry.objs.node.IGeomNode;

/** A node of a geometry tree as the loader shows it. */
public class GeomNodeWrapper implements IPyroGeomNode {

	private final DataStore d_store;

	private final IGeomNode d_node;

	public GeomNodeWrapper(DataStore store, IGeomNode node) {
		d_store = store;
		d_node = node;
	}

	@Override
	public IPyroGeom getGeom() {
		return d_store.getGeom(d_node.getLocalGeom());
	}

	@Override
	public List<IPyroGeomNode> getChildren() {
		List<IPyroGeomNode> out = new ArrayList<>();
		// A new list is built on each call, in the node's child order.
		for (IGeomNode c : d_node.getChildren()) out.add(d_store.getNode(c));
		return out;
	}
}
