package eltabex.domain.geom;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * A surface applied to a rectangle on a solid face or on the domain's boundary (FDS VENT); the
 * rectangle is a box flat across one axis. Devices or controls on its input pin switch it.
 */
public class Vent extends AFDSObject implements ISurfObj {

	static final long serialVersionUID = 1L;

	private AABoxGeom d_geom;

	private Surface d_surface;

	public Vent(String name, AABoxGeom geom, Surface surface) {
		super(name);
		d_geom = geom;
		d_surface = surface;
	}

	public Surface getSurface() {
		return d_surface;
	}

	public void setSurface(Surface surface) {
		d_surface = surface;
		changedEvt();
	}

	/** The vent's one surface. */
	public Surface[] getSurfaces() {
		return new Surface[] { d_surface };
	}

	/** A vent is one face. */
	public int getNumFaces() {
		return 1;
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(d_geom);
	}

	/** Takes the placed geometry when it is a box; other geometry is ignored. */
	@Override
	public void setGeom(IGeomNode geom) {
		IGeom g = geom.flatten().getLocalGeom();
		if (g instanceof AABoxGeom) {
			d_geom = (AABoxGeom) g;
			changedEvt();
		}
	}

	/** Shown in its surface's colour. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), new IPrimProps.Face(d_surface.getColor(), d_surface, 1));
	}

	@Override
	public void getCustomFDSTypes(Collection<String> outTypes) {
		outTypes.add("VENT");
	}

	/** The vent depends on its surface too, which only another surface can replace. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		super.takeDepSnapshot(dep);
		dep.add(DLink.REQUIRED, d_surface);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof Surface) {
			replacements.removeIf(r -> !(r instanceof Surface));
		} else {
			super.removeInvalidReplacements(obj, replacements);
		}
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof Surface)) return super.taskReplaceDep(old, repl);
		final Surface before = d_surface;
		return new AUndoableTask() {
			@Override public void run() {
				setSurface((Surface) repl);
			}
			@Override public void undo() {
				setSurface(before);
			}
		};
	}
}
