/*
 * Answers the loader's name, geometry, node and per-primitive property queries from one
 * DisplayGeom. That DisplayGeom is built on the first query and reused after, and the store turns
 * its node and props into the loader's objects.
 */
package eltabex.io.extloader;

import java.util.ArrayList;
import java.util.List;

import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomNode;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroPrimProps;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ISurfObj;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * A model object as the loader shows it: a mesh as its box in the default surface, a placed object
 * as it is displayed (with holes cut when the model keeps its geometry searches), a group as its
 * included members together.
 */
public class GeomSrcWrapper implements IPyroGeomSrc {

	private final DataStore d_store;

	private final IPyroObject d_obj;

	/** The display geometry, made on first need. */
	private DisplayGeom d_display;

	public GeomSrcWrapper(DataStore store, IPyroObject obj) {
		d_store = store;
		d_obj = obj;
	}

	@Override
	public String getName() {
		// Objects without a name fall back to their string form.
		return d_obj instanceof INamed ? ((INamed) d_obj).getName() : String.valueOf(d_obj);
	}

	@Override
	public IPyroGeom getGeom() {
		return d_store.getNodeAsGeom(display().node);
	}

	@Override
	public IPyroGeomNode getNode() {
		return d_store.getNode(display().node);
	}

	@Override
	public IPyroPrimProps getProps(int prim) {
		// Returns null when the display geometry holds no props for prim.
		IPrimProps p = display().props.get(prim);
		return p == null ? null : d_store.getProps(p);
	}

	/**
	 * Synchronized so that calls from several threads build the display geometry only once and all
	 * see the same instance.
	 */
	private synchronized DisplayGeom display() {
		if (d_display == null) d_display = displayOf(d_obj);
		return d_display;
	}

	private DisplayGeom displayOf(IPyroObject o) {
		PyroMod model = d_store.getModel();
		// A mesh shows as its bounding box, coloured by the model's default surface, or by the
		// fixed default colour when there is none.
		if (o instanceof Grid) {
			Surface s = model.getSimParams().getMisc().getSurfDefault();
			return new DisplayGeom(GeomNodeUtil.newNode(new AABoxGeom(((Grid) o).getBounds())),
				new IPrimProps.Face(s == null ? Surface.DEFAULT_COLOR : s.getColor(), s, 0));
		}
		// ISurfObj is tested before IModelObj, so the model-aware display wins while geometry
		// searches are on. With them off, such objects fall through to the next test.
		if (o instanceof ISurfObj && model.areGeomSearchesEnabled()) {
			return ((ISurfObj) o).getDisplayGeom(model, d_store.getDisplayProps());
		}
		if (o instanceof IModelObj) {
			return ((IModelObj) o).getDisplayGeom(d_store.getDisplayProps());
		}
		if (o instanceof Composite) {
			List<IGeomNode> nodes = new ArrayList<>();
			PropsBuilder props = new PropsBuilder();
			for (IPyroObject m : ((Composite<?>) o).getMembers()) {
				// Members the store excludes are skipped. Each member recurses, so nested groups
				// are flattened level by level.
				if (!d_store.include(m)) continue;
				DisplayGeom d = displayOf(m);
				IGeomNode flat = d.node.flatten();
				// One props entry is appended per primitive, so the combined indices follow the
				// members in order. For example, members with 2 and 3 primitives fill indices 0–1
				// and 2–4.
				int n = GeomUtil.explode(flat.getLocalGeom(), IPrimitive.class).size();
				for (int p = 0; p < n; p++) props.add(d.props.get(p));
				nodes.add(flat);
			}
			// no transform: the members are placed already
			return new DisplayGeom(GeomNodeUtil.newNode(null, null, Elements.NONE, nodes),
				props.finalizeProps());
		}
		// Any other object shows no geometry.
		return DisplayGeom.EMPTY;
	}
}
