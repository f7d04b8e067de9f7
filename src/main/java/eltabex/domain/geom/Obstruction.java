package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.fds.EnabledFilter;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Polygon;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Task;

/**
 * A solid obstruction: an FDS OBST (a box) or GEOM (a triangle mesh, option
 * {@link IObstruction#OPTION_WRITEGEOM}). Its faces carry surfaces and colours: one for all faces,
 * or one a face in the order of the flattened geometry (a box: x-min, x-max, y-min, y-max, z-min,
 * z-max).
 */
public class Obstruction extends AFDSObject implements IObstruction, FDSObject {

	static final long serialVersionUID = 1L;

	/** The colours of an obstruction shown in its surfaces' colours. */
	private static final Color[] SURFACE_COLORS = { null };

	/** Surfaces FDS doesn't allow on obstructions. */
	private static final Predicate<Surface> SURFACE_FILTER = s -> s != null
		&& !s.getName().equals(PredefSurf.OPEN.getFDSName())
		&& !s.getName().equals(PredefSurf.MIRROR.getFDSName())
		&& !s.getName().equals(PredefSurf.PERIODIC.getFDSName());

	/**
	 * Any geometry node; intersectHoles only cuts it when it flattens to a box.
	 */
	private IGeomNode d_geom;

	/** One surface for all faces, or one a face; shared, never changed in place. */
	private Surface[] d_surfaces;

	/** One colour for all faces, or one a face; null: the face's surface colour. */
	private Color[] d_colors;

	/** The values of the options set. */
	private int d_options;

	/** Which options are set; the others have their FDS defaults. */
	private int d_setOptions;

	/** Bulk density, or null for none. */
	private UnitDouble d_bulkDensity;

	private TexOrigin d_texOrigin = TexOrigin.WORLD;

	/** surfaces: one for all faces, or one a face. */
	public Obstruction(String name, IGeomNode geom, Surface[] surfaces) {
		super(name);
		d_geom = geom;
		d_surfaces = surfaces;
		// SURFACE_COLORS is shared by every obstruction, so d_colors must never be written in
		// place.
		d_colors = SURFACE_COLORS;
	}

	/** The surfaces obstructions may carry: all but OPEN, MIRROR and PERIODIC. */
	public static Predicate<Surface> getSurfaceFilter() {
		return SURFACE_FILTER;
	}

	// Geometry

	@Override
	public IGeomNode getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		d_geom = geom;
		changedEvt();
	}

	/** The bounds of the placed geometry. */
	public AABox getBounds() {
		return thunderheadeng.geometry.objs.GeomUtil.getBoundingBox(flatGeom(), new AABox());
	}

	/** The number of faces of the placed geometry. */
	public int getNumFaces() {
		return thunderheadeng.geometry.objs.GeomUtil.getNumFaces(flatGeom());
	}

	private IGeom flatGeom() {
		// The node flattened to one local geometry; bounds, face counts and hole cuts all use it.
		return d_geom.flatten().getLocalGeom();
	}

	/** In a model and with a hole filter, as getDisplayGeom(model, props); else uncut. */
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// Without a parent there is no model to take holes from, so the obstruction is shown
		// uncut.
		PyroMod mod = getParent() == null ? null : getParent().getDomain();
		if (props instanceof IPyroDisplayProps && mod != null) return getDisplayGeom(mod, (IPyroDisplayProps) props);
		return uncutGeom(props);
	}

	/** Face by face in their colours; non-box geometry as FDS sees it when the display has a rasterizer. */
	private DisplayGeom uncutGeom(IDisplayProps props) {
		// A box is drawn as it is; only other geometry goes through the rasterizer, and a null
		// from it falls back to the exact faces.
		if (props instanceof IPyroDisplayProps && !(flatGeom() instanceof AABoxGeom)) {
			DisplayGeom rast = FDSUtil.getRastDisplay((IPyroDisplayProps) props, this, getTextureOrigin());
			if (rast != null) return rast;
		}
		return new DisplayGeom(d_geom, faceProps(IntStream.range(0, getNumFaces())));
	}

	/**
	 * As uncut, with the enabled holes the filter accepts cut out of a box that permits them. The first
	 * piece keeps the box's faces in order, as a face filter by face number (GE1File's) expects; past it
	 * the faces of surfaces obstructions can't carry are left out.
	 */
	@Override
	public DisplayGeom getDisplayGeom(PyroMod mod, IPyroDisplayProps props) {
		// Holes that are disabled or rejected by the display's filter leave the box uncut; the
		// holes are only gathered if this box permits holes.
		List<Pair<IObstruction, IHole>> pieces = intersectHoles(() -> mod.getObstructions().flatten(IHole.class).stream()
			.filter(props.getHoleFilter()).filter(new EnabledFilter<>()).collect(Collectors.toList()));
		if (pieces.isEmpty()) return uncutGeom(props);
		List<IGeom> kept = new ArrayList<>();
		IntStream.Builder faces = IntStream.builder();
		for (Pair<IObstruction, IHole> p : pieces) {
			// Pieces inside a hole are the part cut away, so they aren't drawn.
			if (p.v2 != null) continue;
			// Every piece is a box, because intersectHoles only cuts boxes and split only makes
			// boxes.
			Polygon[] quads = ((AABoxGeom) ((Obstruction) p.v1).flatGeom()).getFaces();
			for (int f = 0; f < quads.length; f++) {
				// The first six faces kept are shown whatever their surface, so face numbers 0-5
				// match the box's; a single surface covers every f.
				if (kept.size() < AABoxGeom.NUM_FACES || SURFACE_FILTER.test(d_surfaces[f < d_surfaces.length ? f : 0])) {
					kept.add(quads[f]);
					faces.add(f);
				}
			}
		}
		// faces lists each kept face's box face number, so the props line up with the kept
		// polygons.
		return new DisplayGeom(GeomNodeUtil.newNode(new GeomGroup(kept)), faceProps(faces.build()));
	}

	/** The props of the faces of these numbers: one for all if alike, else one a face (past the ends, the first). */
	private IPropsSrc faceProps(IntStream faces) {
		// With one surface and one colour, a single props covers every face, whatever face numbers
		// were asked for.
		if (d_surfaces.length == 1 && d_colors.length == 1) return FDSUtil.newObstFaceProps(d_colors[0], d_surfaces[0], 0);
		PropsBuilder b = new PropsBuilder();
		// An array too short for f falls back to its first entry: with one surface and six
		// colours, face 4 takes surface 0 and colour 4.
		faces.forEach(f -> b.add(FDSUtil.newObstFaceProps(d_colors[f < d_colors.length ? f : 0], d_surfaces[f < d_surfaces.length ? f : 0], 0)));
		return b.finalizeProps();
	}

	// Surfaces and colours

	/** One surface for all faces, or one a face; the array must not be changed. */
	public Surface[] getSurfaces() {
		return d_surfaces;
	}

	public void setSurfaces(Surface[] surfaces) {
		d_surfaces = surfaces;
		changedEvt();
	}

	/** One colour for all faces, or one a face, null where the surface colour shows; not to be changed. */
	public Color[] getColors() {
		return d_colors;
	}

	/** Sets the face colours; none, or a single null, shows the surfaces' colours. */
	public void setColors(Color... colors) {
		// Both null and empty become SURFACE_COLORS; a single null passed as varargs is kept as
		// given.
		d_colors = colors == null || colors.length == 0 ? SURFACE_COLORS : colors;
		changedEvt();
	}

	@Override
	public TexOrigin getTextureOrigin() {
		return d_texOrigin;
	}

	// IObstruction

	@Override
	public UnitDouble getBulkDensity() {
		return d_bulkDensity;
	}

	@Override
	public void setBulkDensity(UnitDouble density) {
		d_bulkDensity = density;
		changedEvt();
	}

	@Override
	public void setOptions(int opt, boolean newState) {
		// opt may hold several bits; all of them are set or cleared together.
		d_options = newState ? d_options | opt : d_options & ~opt;
		// An option is marked as set even when it is cleared, so it stops taking the DEF_OPTIONS
		// value.
		d_setOptions |= opt;
		changedEvt();
	}

	/** Whether the option is on: its value when set, else its FDS default. */
	@Override
	public boolean getOptions(int opt) {
		// Set bits come from d_options and unset bits from DEF_OPTIONS: with set bits 0b01, values
		// 0b00 and defaults 0b11, the result is 0b10.
		int values = (d_options & d_setOptions) | (DEF_OPTIONS & ~d_setOptions);
		return (values & opt) != 0;
	}

	@Override
	public int getSetOptions() {
		return d_setOptions;
	}

	/**
	 * This box, if it permits holes, cut by the overlapping box holes into copies: the pieces outside
	 * every hole paired with null, the one inside each hole with that hole; empty when none cuts it.
	 */
	@Override
	public List<Pair<IObstruction, IHole>> intersectHoles(Supplier<Collection<? extends IHole>> holes) {
		IGeom g = flatGeom();
		// Anything but a box that permits holes returns empty, without the supplier being called.
		if (!getOptions(OPTION_PERMIT_HOLE) || !(g instanceof AABoxGeom)) return Collections.emptyList();
		List<Pair<AABoxGeom, IHole>> pieces = new ArrayList<>();
		pieces.add(new Pair<>((AABoxGeom) g, null));
		// If no hole overlaps, the result is empty rather than the one whole piece.
		boolean cut = false;
		for (IHole hole : holes.get()) {
			AABox hb = hole.getBounds();
			List<Pair<AABoxGeom, IHole>> next = new ArrayList<>();
			for (Pair<AABoxGeom, IHole> p : pieces) {
				// A piece already inside a hole is final, so each cut-away part stays paired with
				// the first hole that reached it.
				if (p.v2 != null || !overlaps(p.v1, hb)) {
					next.add(p);
				} else {
					cut = true;
					split(p.v1, hb, hole, next);
				}
			}
			// Each hole cuts the pieces that the earlier holes left.
			pieces = next;
		}
		if (!cut) return Collections.emptyList();
		List<Pair<IObstruction, IHole>> out = new ArrayList<>(pieces.size());
		for (Pair<AABoxGeom, IHole> p : pieces) {
			// Each piece is a clone with only its geometry set; the field is written directly, so
			// the piece fires no change event.
			Obstruction piece = (Obstruction) clone();
			piece.d_geom = GeomNodeUtil.newNode(p.v1);
			out.add(new Pair<>(piece, p.v2));
		}
		return out;
	}

	/**
	 * Whether the hole cuts the box: on each axis the box has extent along, they overlap over
	 * some length; on an axis the box is flat across, the hole reaches past it on both sides.
	 */
	private static boolean overlaps(AABoxGeom b, AABox h) {
		double[] bmin = coords(b.min), bmax = coords(b.max), hmin = coords(h.min), hmax = coords(h.max);
		for (int i = 0; i < 3; i++) {
			// Touching faces don't count as overlap. On a flat axis the box must lie strictly
			// inside the hole: for a box at x=2, a hole spanning 1..2 misses, while 1..3 cuts.
			if (bmax[i] > bmin[i] ? Math.min(bmax[i], hmax[i]) <= Math.max(bmin[i], hmin[i])
					: hmin[i] >= bmin[i] || hmax[i] <= bmin[i]) {
				return false;
			}
		}
		return true;
	}

	/** Adds the parts of the box outside the hole (with null) and the part inside (with the hole). */
	private static void split(AABoxGeom b, AABox h, IHole hole, List<Pair<AABoxGeom, IHole>> out) {
		// rmin and rmax shrink toward the hole as slabs are cut off, so later axes split only what
		// remains and no two pieces overlap.
		double[] rmin = coords(b.min), rmax = coords(b.max), hmin = coords(h.min), hmax = coords(h.max);
		for (int i = 0; i < 3; i++) {
			// Example: a box spanning x 0..10 cut by a hole spanning 4..6 gives slabs 0..4 and
			// 6..10 paired with null, and 4..6 paired with the hole. The most a box can give is
			// seven pieces.
			if (hmin[i] > rmin[i]) {
				double[] pmax = rmax.clone();
				pmax[i] = hmin[i];
				out.add(new Pair<>(b.withCorners(point(rmin), point(pmax)), null));
				rmin[i] = hmin[i];
			}
			if (hmax[i] < rmax[i]) {
				double[] pmin = rmin.clone();
				pmin[i] = hmax[i];
				out.add(new Pair<>(b.withCorners(point(pmin), point(rmax)), null));
				rmax[i] = hmax[i];
			}
		}
		// The remainder is the box clipped to the hole. On a flat axis overlaps requires hmin < b
		// < hmax, so neither branch runs and the piece stays flat.
		out.add(new Pair<>(b.withCorners(point(rmin), point(rmax)), hole));
	}

	private static double[] coords(Point3d p) {
		return new double[] { p.x, p.y, p.z };
	}

	private static Point3d point(double[] c) {
		return new Point3d(c[0], c[1], c[2]);
	}

	// AFDSObject

	/** Written as GEOM when {@link IObstruction#OPTION_WRITEGEOM} is on, else as OBST. */
	@Override
	public void getCustomFDSTypes(Collection<String> outTypes) {
		outTypes.add(getOptions(OPTION_WRITEGEOM) ? "GEOM" : "OBST");
	}

	/** The obstruction depends on its surfaces too, which only other surfaces can replace. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		super.takeDepSnapshot(dep);
		// Each distinct surface is added once, in face order; LinkedHashSet drops the repeats in
		// per-face arrays.
		dep.add(DLink.REQUIRED, new ArrayList<>(new LinkedHashSet<>(Arrays.asList(d_surfaces))));
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		if (obj instanceof Surface) {
			// Replacements must also pass SURFACE_FILTER, so OPEN, MIRROR or PERIODIC can never
			// replace a surface here.
			replacements.removeIf(r -> !(r instanceof Surface) || !SURFACE_FILTER.test((Surface) r));
		} else {
			super.removeInvalidReplacements(obj, replacements);
		}
	}

	/** Puts the replacing surface on the faces that carry the old one. */
	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (!(old instanceof Surface)) return super.taskReplaceDep(old, repl);
		// Kept for undo; the replacement array is a clone, so before stays intact.
		final Surface[] before = d_surfaces;
		final Surface[] after = before.clone();
		for (int i = 0; i < after.length; i++) {
			// Compared by identity, so every face that carries the old surface takes the
			// replacement.
			if (after[i] == old) after[i] = (Surface) repl;
		}
		return new AUndoableTask() {
			@Override public void run() {
				setSurfaces(GeomUtil.optimize(after));
			}
			@Override public void undo() {
				setSurfaces(before);
			}
		};
	}
}
