package eltabex.domain.geom;

import java.awt.Color;
import java.util.Collection;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * A surface applied to a rectangle on a solid face or on the domain's boundary (FDS VENT); the
 * rectangle is a box flat across one axis.
 */
public class Vent extends AFDSObject implements ISurfObj {

	static final long serialVersionUID = 1L;

	/**
	 * Always a box: the constructor takes one, and setGeom ignores anything else.
	 */
	private AABoxGeom d_geom;

	private Surface d_surface;

	/** The vent's colour; null: its surface's. */
	private Color d_color;

	private TexOrigin d_texOrigin = TexOrigin.WORLD;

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
		// A new one-element array on each call, so changing it doesn't change the vent.
		return new Surface[] { d_surface };
	}

	/** Takes the first surface, a vent being one face. */
	public void setSurfaces(Surface[] surfaces) {
		// surfaces must hold at least one entry; entries past the first are dropped.
		setSurface(surfaces[0]);
	}

	/** A vent is one face. */
	public int getNumFaces() {
		return 1;
	}

	/** The vent's one colour, null where its surface's shows. */
	public Color[] getColors() {
		// A new array on each call; its one entry may be null.
		return new Color[] { d_color };
	}

	/** Takes the first colour, a vent being one face; none shows the surface's colour. */
	public void setColors(Color... colors) {
		// Only colors[0] is kept; null or empty reset the vent to its surface's colour.
		d_color = colors == null || colors.length == 0 ? null : colors[0];
		changedEvt();
	}

	public AABox getBounds() {
		return new AABox(d_geom.min, d_geom.max);
	}

	public TexOrigin getTextureOrigin() {
		return d_texOrigin;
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

	/** Its one face, in its colour or its surface's: the side of its box facing up its thinnest axis. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		Point3d d = new Point3d(d_geom.max);
		d.sub(d_geom.min);
		// The axis of least extent, with ties going to x, then y: extents 4, 0, 3 pick axis 1 (y).
		int axis = d.x <= d.y && d.x <= d.z ? 0 : d.y <= d.z ? 1 : 2;
		// Faces come in min, max pairs per axis, so 2*axis+1 is the max face: face 3 for y.
		return new DisplayGeom(GeomNodeUtil.newNode(d_geom.getFaces()[2 * axis + 1]),
			FDSUtil.newObstFaceProps(d_color, d_surface, 0));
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
			// Unlike Obstruction, any surface may replace it, OPEN and MIRROR included.
			replacements.removeIf(r -> !(r instanceof Surface));
		} else {
			super.removeInvalidReplacements(obj, replacements);
		}
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof Surface)) return super.taskReplaceDep(old, repl);
		// Kept for undo.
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
