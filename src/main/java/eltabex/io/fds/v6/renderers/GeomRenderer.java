/*
 * Converts obstructions into FDS GEOM records and hands whatever cannot be written that way to an
 * ObstructionRenderer for rasterization. render(b, objs) starts a fresh RenderInfo and runs the
 * superclass pass over the objects, whose per-object hook is render(b, obj). That hook builds
 * records recursively over geometry nodes and raw geometry, caching results per geometry and
 * surface list. When the pass is done, component-only records referenced by a single parent are
 * folded into it, the remaining records are written in insertion order, and the collected
 * obstructions are rasterized last.
 */
package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import lombok.SneakyThrows;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.Triangle;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.IdentityXform;
import thunderheadeng.geometry.objs.transform.MatrixXform;
import thunderheadeng.geometry.objs.transform.RotateXform;
import thunderheadeng.geometry.objs.transform.ScaleXform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.geometry.objs.transform.TranslateXform;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

public class GeomRenderer extends AFDS6Renderer implements IObstructionRenderer
	{
	/**
	 * Length limit passed to the name map whenever a GEOM ID is generated.
	 */
	public static final int MAX_ID_LENGTH = 30;
	
	private final PinConnectionRenderer d_pinRenderer;
	private final ObstructionRenderer d_obstRend;
	
	/**
	 * Per-call state, replaced at the start and end of render(b, objs); the record-building
	 * methods below read and fill it only while that call runs.
	 */
	private RenderInfo d_ri;
	
	public GeomRenderer(FDSRasterization rasterization, PinConnectionRenderer pinRend)
		{
		d_pinRenderer = pinRend;
		d_obstRend = new ObstructionRenderer(rasterization, pinRend);
		}
	
	@Override
	public Map<IObstruction, List<Integer>> getObstIxes()
		{
		return d_obstRend.getObstIxes();
		}
	
	/**
	 * Used by the folding step so that two records which both carry transform properties are never
	 * merged, since the copy loop keeps the parent's existing values and would drop the child's
	 * transform.
	 */
	private static boolean hasTransform(FDSRenderRecord rec)
		{
		return rec.contains("AZIM") || rec.contains("ELEV") || rec.contains("GAXIS") ||
			rec.contains("GROTATE") || rec.contains("SCALE") || rec.contains("XYZ") ||
			rec.contains("XYZ0");
		}
	
	@Override
	public boolean render(IFDSRecordRenderer b, Collection<? extends IPyroObject> objs)
		{
		// Must be fresh before the superclass pass, because every per-object render call writes
		// into d_ri.
		d_ri = new RenderInfo();
		final boolean ren = super.render(b, objs);
		
		final RenderInfo ri = d_ri;
			{
			b.props().pushProps();
			b.props().setRenderMultiLine(true);// Geometry is soooo big...
			try
				{
				// Check for records that should simply be aliases
				for(Iterator<Entry<FDSRenderRecord,RecordInfo>> iter = ri.records.entrySet().iterator(); iter.hasNext(); )
					{
					Entry<FDSRenderRecord,RecordInfo> entry = iter.next();
					FDSRenderRecord rec = entry.getKey();
					RecordInfo rinf = entry.getValue();
					// A record is folded into its parent when it is component-only, has exactly
					// one referrer, that referrer references only it, and at most one of the two
					// has a transform. Example: parent P with GEOM_IDS [C] and leaf C with
					// VERTS/FACES, neither transformed, leaves just P holding C's VERTS, FACES and
					// SURF_ID.
					if(rinf.compOnly && rinf.referencedBy.size() == 1 && ri.records.get(rinf.referencedBy.get(0)).referencing.size() == 1 && (!hasTransform(rec) || !hasTransform(rinf.referencedBy.get(0))))
						{
						// Removing through the iterator keeps the ongoing iteration over the same
						// map valid.
						iter.remove();
						final FDSRenderRecord parentRec = rinf.referencedBy.get(0);
						// The parent takes over the removed child's references, so its referencing
						// count now reflects the grandchildren.
						ri.records.get(parentRec).referencing = rinf.referencing;// Update nested references
						// Migrate properties to parent rec...
						parentRec.setValue("GEOM_IDS", null);
						for(Entry<String,Object> prop : rec.getProperties().entrySet())
							if(!parentRec.contains(prop.getKey()))
								parentRec.setValue(prop.getKey(), prop.getValue());
						}
					}
				
				for(Entry<FDSRenderRecord,RecordInfo> entry : ri.records.entrySet())
					{
					FDSRenderRecord rec = entry.getKey();
					RecordInfo rinf = entry.getValue();
					// Only records marked in render(b, obj) as belonging directly to an
					// obstruction are written as full geometry; all others stay components.
					rec.setValue("COMPONENT_ONLY", rinf.compOnly, false);
					// Sub-records are always registered before their container, so insertion order
					// writes nested records ahead of the records that reference them.
					b.render(rec, rinf.obst);
					}
				}
			finally
				{
				b.props().popProps();
				}
			}
		
		// Runs after all GEOM output, over obstructions without the write-geometry option and the
		// clones built from geometry that could not become VERTS/FACES.
		final boolean ren2 = d_obstRend.render(b, ri.toRasterize);
		
		// Reset so no cached records or names carry into the next call.
		d_ri = new RenderInfo();// Clean up
		return ren | ren2;
		}
	
	@Override
	@SneakyThrows
	protected boolean render(IFDSRecordRenderer b, IPyroObject obj)
		{
		IObstruction obst = (IObstruction)obj;
		
		// Obstructions not flagged for geometry output skip GEOM records entirely and go straight
		// to rasterization.
		if(!obst.getOptions(IObstruction.OPTION_WRITEGEOM))
			{
			d_ri.toRasterize.add(obst);
			return true;
			}
			
		final RenderInfo ri = d_ri;
		
		final String obstName = nextName(obst.getName());
		
		final int faces = obst.getNumFaces();
		// Surfaces and colors are first matched to the face count, so the recursive builders can
		// slice both lists by primitive position.
		Pair<FDSRenderRecord,RasterizeGeom> pair = constructGeomRecords(obst,
			obst.getGeom(),
			Arrays.asList(GeomUtil.matchPrimCount(obst.getSurfaces(), Surface.class, false, faces)),
			Arrays.asList(GeomUtil.matchPrimCount(obst.getColors(), Color.class, false, faces)));
		
		// Standard FACES and VERTS based geometry
		FDSRenderRecord r = pair.v1;
		// Geometry that is easier to rasterize
		RasterizeGeom rg = pair.v2;
		
		if(rg != null && rg.isEmpty())
			rg = null;
		
		if(r == null && rg == null)
			return false;
		
		if(r != null)
			{
			// The wrapper gives the obstruction its own named record; if it wraps one
			// untransformed child, the fold in render(b, objs) may merge the two later.
			r = newRec(obstName, obst, Collections.singletonList(r));// Nest inside if necessary
			ri.records.get(r).compOnly = false;// We have a real record, this is not a nested reference
			}
		
		if(rg != null)
			{
			if(r == null)// Could not create a useful FDS geometry representation of the object!
				ri.toRasterize.add(obst);
			else// Create obst that will be rasterized to GEOM records
				{
				// A clone keeps the original obstruction untouched; each leftover piece is baked
				// with its accumulated transform and all are grouped into one node.
				IObstruction obstToRast = (IObstruction)obst.clone();
				
				// FIXME: Optimize GEOM_IDS, even if that just means merging geometries!
				
				List<IGeom> geoms = new ArrayList<>(rg.geoms.size());
				for(Pair<TransformInfo,IGeom> e : rg.geoms)
					geoms.add(e.v2.transform(e.v1, 0));
				
				obstToRast.setGeom(GeomNodeUtil.newNode(
					thunderheadeng.geometry.objs.GeomUtil.group(geoms)));
				obstToRast.setSurfaces(GeomUtil.optimize(theUtil.toArray(rg.surfs, Surface.class)));
				obstToRast.setColors(GeomUtil.optimize(theUtil.toArray(rg.colors, Color.class)));
				
				ri.toRasterize.add(obstToRast);
				}
			}
		
		return true;
		}
	
	/**
	 * Writes one transform step into trn and returns the new stage: scale is stage 1, rotate 2,
	 * translate 3. A step arriving after a later stage throws, e.g. a translate (stage 3) followed
	 * by a scale. Identity keeps the stage, matrices are split into scale, rotate and translate
	 * applied in that order, and unknown types throw; getFDSTransform catches all of these.
	 */
	private static int addXform(FDSTransform trn, ITransform xform, int stage)
		{
		if(xform instanceof IdentityXform)
			return stage;
		
		if(xform instanceof ScaleXform)
			{
			if(stage > 0)
				throw new RuntimeException();
			ScaleXform x = (ScaleXform)xform;
			trn.scale = new Double[]{x.x, x.y, x.z};
			return 1;
			}
		
		if(xform instanceof RotateXform)
			{
			if(stage > 1)
				throw new RuntimeException();
			AxisAngle4d aa = ((RotateXform)xform).getAxisAngle();
			Vector3d v = new Vector3d(aa.x, aa.y, aa.z);
			Util3D.safeNormalize(v, 0);
			trn.gaxis = new Double[]{v.x, v.y, v.z};
			// GROTATE is set in radians here, while the default in FDSTransform is in degrees.
			trn.grotate = new UnitDouble(-aa.angle, SI.RADIAN);// Note negative!
			return 2;
			}
		
		if(xform instanceof TranslateXform)
			{
			if(stage > 2)
				throw new RuntimeException();
			TranslateXform x = (TranslateXform)xform;
			trn.xyz = new UnitDouble[]{
				new UnitDouble(x.x, Geometry.LU),
				new UnitDouble(x.y, Geometry.LU),
				new UnitDouble(x.z, Geometry.LU)};
			return 3;
			}
		
		if(xform instanceof MatrixXform)
			{
			final MatrixXform x = (MatrixXform)xform;
			final AxisAngle4d[] a = new AxisAngle4d[]{null};
			final Vector3d[] t = new Vector3d[]{null};
			final Vector3d[] s = new Vector3d[]{null};
			final Integer[] count = new Integer[]{0};
			// Decomposition reports translation, rotation and scale through callbacks; the
			// one-element arrays let the lambdas pass results and a call count back out.
			thunderheadeng.geometry.objs.GeomUtil.decompose(x.xform, 1e-9, (Vector3d v) ->
				{
				++count[0];
				t[0] = v;
				}, (AxisAngle4d aa) ->
				{
				++count[0];
				a[0] = aa;
				}, (Vector3d v) ->
				{
				++count[0];
				s[0] = v;
				});
			// Anything other than exactly three reported parts means the matrix cannot be
			// expressed as scale, rotate and translate.
			if(count[0] != 3)
				throw new RuntimeException();
			
			int state = stage;
			state = addXform(trn, TransformUtil.scale(s[0].x, s[0].y, s[0].z), state);
			state = addXform(trn, TransformUtil.rotate(a[0]), state);
			state = addXform(trn, TransformUtil.translate(t[0].x, t[0].y, t[0].z), state);
			return state;
			}
		
		throw new RuntimeException();
		}
	
	/**
	 * Returns the shared identity for identity transforms; otherwise it feeds the optimized steps
	 * first to last through addXform. On any failure a non-matrix transform is converted to a
	 * matrix and retried once, while a failing matrix yields null, which the caller handles by
	 * flattening the node.
	 */
	private static FDSTransform getFDSTransform(TransformInfo xform)
		{
		if(xform.isIdentity())
			return FDS_IDENTITY;
		
		try
			{
			final FDSTransform trn = new FDSTransform();
			final Integer[] state = new Integer[]{0};
			TransformUtil.iterateFirstToLast(xform.xform.optimize(),
				(ITransform txf) -> { state[0] = addXform(trn, txf, state[0]); });
			
			return trn;
			}
		catch(Throwable ex)
			{
			if(xform.xform instanceof MatrixXform)
				{
				System.err.println("Non-standard transform");
				return null;
				}
			Matrix4d m = xform.xform.toMatrix(false);
			return getFDSTransform(new MatrixXform(m).getInfo());
			}
		}
	/**
	 * Shared default meaning no transform: unit scale, zero axis and rotation, zero offset.
	 */
	private static final FDSTransform FDS_IDENTITY = new FDSTransform();
	
	/**
	 * Builds records for a geometry node: its local geometry and then each child get consecutive
	 * slices of surfs and colors, sized by their primitive counts. Example: local 4 primitives,
	 * children of 2 and 3, give slices [0,4), [4,6) and [6,9). Results are cached per node and
	 * optimized surface list.
	 */
	private Pair<FDSRenderRecord,RasterizeGeom> constructGeomRecords(
		IObstruction obst,
		IGeomNode geom,
		List<Surface> surfs,
		List<Color> colors)
		{
		final List<Surface> surfs2 = optimizeSurfList(surfs);
		final Pair<IGeomNode,List<Surface>> conKey = new Pair<>(geom, surfs2);
		final Pair<FDSRenderRecord,RasterizeGeom> cacheRec = d_ri.geomNodeRecords.get(conKey);
		if(cacheRec != null)
			return cacheRec;
		
		List<FDSRenderRecord> subRecs = null;
		
		FDSTransform trn = getFDSTransform(geom.getLocalTransform().getInfo());
		// A transform FDS cannot express is baked into the geometry by flattening, after which the
		// node needs no transform.
		if(trn == null)
			{
			geom = geom.flatten();
			trn = FDS_IDENTITY;
			}
		// Collects rasterizable pieces of this subtree under the node's own local transform.
		final RasterizeGeom subGeom = new RasterizeGeom(geom.getLocalTransform().getInfo());
		
		final IGeom localGeom = geom.getLocalGeom();
		final int localPrims = localGeom.getNumPrims(7);
		Pair<FDSRenderRecord,RasterizeGeom> cv = constructGeomRecords(
			obst,
			localGeom,
			surfs.subList(0, localPrims),
			colors.subList(0, localPrims));
		if(cv.v1 != null)
			{
			if(subRecs == null)
				subRecs = new ArrayList<>();
			subRecs.add(cv.v1);
			}
		if(cv.v2 != null)
			subGeom.add(cv.v2);
		
		int pos = localPrims;
		for(IGeomNode child : geom.getChildren())
			{
			int childPrims = child.getNumPrims(7);
			cv = constructGeomRecords(obst,
				child,
				surfs.subList(pos, pos + childPrims),
				colors.subList(pos, pos + childPrims));
			if(cv.v1 != null)
				{
				if(subRecs == null)
					subRecs = new ArrayList<>();
				subRecs.add(cv.v1);
				}
			if(cv.v2 != null)
				subGeom.add(cv.v2);
			pos += childPrims;
			}
		
		FDSRenderRecord r = null;
		if(subRecs != null && !subRecs.isEmpty())
			{
			// A single sub-record with no local transform is reused directly and only given an ID
			// if it lacks one; otherwise a wrapper carries the transform.
			if(subRecs.size() == 1 && geom.getLocalTransform().isIdentity())
				{
				generateName(obst, subRecs.get(0));
				r = subRecs.get(0);
				}
			else
				{
				String m = nextName(obst.getName());
				r = newRec(m, obst, subRecs);
				r.setValue("ID", m);// Should ideally be user friendly
				r.setValue("SCALE", new FDSArray(trn.scale), false);
				r.setValue("GAXIS", new FDSArray(trn.gaxis), false);
				r.setValue("GROTATE", trn.grotate, false);
				r.setValue("XYZ", new FDSArray(trn.xyz), false);
				}
			}
		
		Pair<FDSRenderRecord,RasterizeGeom> retv = new Pair<>(r, subGeom);
		d_ri.geomNodeRecords.put(conKey, retv);
		return retv;
		}
	
	private String nextName(String name)
		{
		return d_ri.nameMap.generateName("GEOM", name, MAX_ID_LENGTH);
		}
	
	/**
	 * Keeps an existing ID, or assigns a new one derived from the obstruction name with a part
	 * suffix.
	 */
	private String generateName(IObstruction obst, FDSRenderRecord r)
		{
		String m = r.getString("ID");
		if(m == null)
			{
			m = nextName(obst.getName() + "_part");
			r.setValue("ID", m);
			}
		return m;
		}
	
	private List<String> generateNames(IObstruction obst, Collection<FDSRenderRecord> recs)
		{
		final List<String> names = new ArrayList<>();
		for(FDSRenderRecord r : recs)
			names.add(generateName(obst, r));
		return names;
		}
	
	/**
	 * Builds records for raw geometry. Empty geometry returns an uncached empty pair, groups
	 * recurse child by child over slices, shells go wholly to rasterization, and anything else is
	 * triangulated into VERTS and FACES. Each face adds four numbers: three 1-based vertex indices
	 * and a 1-based surface index.
	 */
	private Pair<FDSRenderRecord,RasterizeGeom> constructGeomRecords(
		IObstruction obst,
		IGeom geom,
		List<Surface> surfs,
		List<Color> colors)
		{
		final int prims = geom.getNumPrims(7);
		
		if(prims == 0)
			return new Pair<>(null, null);
		
		final List<Surface> surfs2 = optimizeSurfList(surfs);
		final Pair<IGeom,List<Surface>> conKey = new Pair<>(geom, surfs2);
		final Pair<FDSRenderRecord,RasterizeGeom> cacheRec = d_ri.geomRecords.get(conKey);
		if(cacheRec != null)
			return cacheRec;
		
		if(geom instanceof GeomGroup)
			{
			final GeomGroup gg = (GeomGroup)geom;
			Pair<FDSRenderRecord,RasterizeGeom> cv;
			RasterizeGeom subGeom = new RasterizeGeom(TransformUtil.IDENTITY_INFO);
			List<FDSRenderRecord> subRecs = new ArrayList<>();
			int pos = 0;
			for(IGeom g : gg.children)
				{
				int gprims = g.getNumPrims(7);
				cv = constructGeomRecords(obst,
					g,
					surfs.subList(pos, pos + gprims),
					colors.subList(pos, pos + gprims));
				if(cv.v1 != null)
					subRecs.add(cv.v1);
				if(cv.v2 != null)
					subGeom.add(cv.v2);
				pos += gprims;
				}
			
			FDSRenderRecord r = null;
			if(!subRecs.isEmpty())
				r = newRec(null, obst, subRecs);
			Pair<FDSRenderRecord,RasterizeGeom> retv = new Pair<>(r, subGeom);
			d_ri.geomRecords.put(conKey, retv);
			return retv;
			}
		
		if(geom.isShell())
			{
			RasterizeGeom rg = new RasterizeGeom(prims, TransformUtil.IDENTITY_INFO);
			rg.geoms.add(new Pair<>(TransformUtil.IDENTITY_INFO, geom));
			rg.surfs.addAll(surfs);
			rg.colors.addAll(colors);
			
			Pair<FDSRenderRecord,RasterizeGeom> retv = new Pair<>(null, rg);
			d_ri.geomRecords.put(conKey, retv);
			return retv;
			}
		
		Iterator<Surface> surfIter = surfs.iterator();
			
		@SuppressWarnings("unchecked")
		Map<String,Integer> surfIndex = new LinkedIdentityHashMap();
		
		// Points are compared by value, so corners shared between triangles get one vertex index.
		Map<Point3d,Integer> vertIndex = new LinkedHashMap();
		
		List<Number> faces = new ArrayList<>();
		
		// Triangles whose vertices collapse onto each other are skipped
		IFaceConsumer ic = (Point3d v1, Point3d v2, Point3d v3, Surface s) ->
			{
			final int a = indexOf(vertIndex, v1);
			final int b = indexOf(vertIndex, v2);
			final int c = indexOf(vertIndex, v3);
			if(a == b || a == c || b == c)
				return;
			
			faces.add(a);
			faces.add(b);
			faces.add(c);
			faces.add(indexOf(surfIndex, s.getName()));
			};
			
		List<IGeom> triangles = thunderheadeng.geometry.objs.GeomUtil.explodeToTypes(geom, 7);
		for(IGeom f : triangles)
			{
			// Advanced for every exploded primitive, including skipped non-faces, so surface i
			// stays matched to primitive i.
			Surface surf = surfIter.next();
				
			if(!(f instanceof IFace))
				continue;
				
			final IFace face = (IFace)f;
				
			if(f instanceof Triangle)
				{
				Triangle t = (Triangle)f;
				ic.add(t.p1, t.p2, t.p3, surf);
				}
			else
				{
				// Other faces are triangulated and each consecutive index triple becomes one
				// triangle.
				Mesh m = face.triangulate(0.1);// Very low definition
				Point3d[] verts = m.vertices;
				int[] ixes = m.indices;
				for(int i = 0; i < m.indices.length; i += 3)
					ic.add(verts[ixes[i+0]], verts[ixes[i+1]], verts[ixes[i+2]], surf);
				}
			}
		
		if(faces.isEmpty())
			{
			// Caches the fact that all triangles were degenerate, so the work is not repeated for
			// this key.
			d_ri.geomRecords.put(conKey, new Pair<>(null, null));
			return new Pair<>(null, null);
			}
		
		FDSRenderRecord r = newRec(null, obst, Collections.emptyList());
		r.setValue("SURF_ID", new ArrayList<>(surfIndex.keySet()));
		List<Number> verts = new ArrayList<>(vertIndex.size()*3);
		for(Point3d p : vertIndex.keySet())
			{
			verts.add(p.x);
			verts.add(p.y);
			verts.add(p.z);
			}
		r.setValue("VERTS", verts);
		r.setValue("FACES", faces);
			
		d_ri.geomRecords.put(conKey, new Pair<>(r, null));
		return new Pair<>(r, null);
		}
	
	/**
	 * Registers a GEOM record as component-only, lists the IDs of its sub-records in GEOM_IDS
	 * (assigning IDs where missing) and links each sub-record back to it. Every sub-record must
	 * already be registered in d_ri.records.
	 */
	private FDSRenderRecord newRec(String id, IObstruction obst, List<FDSRenderRecord> subRecs)
		{
		final FDSRenderRecord r = FDS6Const.newRenderRecord("GEOM");
		d_ri.records.put(r, new RecordInfo(obst, subRecs));
		if(id != null)
			r.setValue("ID", id);
		if(!subRecs.isEmpty())
			r.setValue("GEOM_IDS", generateNames(obst, subRecs));
		// Link each nested record back to its container
		for(FDSRenderRecord sub : subRecs)
			d_ri.records.get(sub).referencedBy.add(r);
		return r;
		}
	
	/**
	 * Caches for nodes and raw geometry are separate; records are keyed by identity and kept in
	 * insertion order.
	 */
	private static class RenderInfo
		{
		public final FDSNameMap nameMap = new FDSNameMap();
		public final List<IObstruction> toRasterize = new ArrayList<>();
		public final Map<Pair<IGeom,List<Surface>>,Pair<FDSRenderRecord,RasterizeGeom>> geomRecords = new HashMap<>();
		public final Map<Pair<IGeomNode,List<Surface>>,Pair<FDSRenderRecord,RasterizeGeom>> geomNodeRecords = new HashMap<>();
		
		@SuppressWarnings("unchecked")
		public final Map<FDSRenderRecord,RecordInfo> records = new LinkedIdentityHashMap();
		}
	
	/**
	 * compOnly stays true unless render(b, obj) marks the record as an obstruction's top record;
	 * referencing lists the records named in GEOM_IDS, referencedBy its containers.
	 */
	private static class RecordInfo
		{
		public boolean compOnly = true;
		public final IObstruction obst;
		public List<FDSRenderRecord> referencing;
		public final List<FDSRenderRecord> referencedBy = new ArrayList<>();
		public RecordInfo(IObstruction obst, List<FDSRenderRecord> referencing)
			{
			this.obst = obst;
			this.referencing = referencing;
			}
		}
	
	private static class FDSTransform
		{
		private static final UnitDouble ZERO = new UnitDouble(0, SI.METER);
		public Double[] scale = new Double[]{1.0, 1.0, 1.0};
		public Double[] gaxis = new Double[]{0.0, 0.0, 0.0};
		public UnitDouble grotate = new UnitDouble(0, NonSI.DEGREE_ANGLE);
		public UnitDouble[] xyz = new UnitDouble[]{ZERO, ZERO, ZERO};
		}
	
	/**
	 * Pieces to rasterize, each with its transform, plus surfaces and colors in primitive order;
	 * defti is the transform applied to pieces merged from children.
	 */
	private static class RasterizeGeom
		{
		public final List<Pair<TransformInfo,IGeom>> geoms = new ArrayList<>();
		public final List<Surface> surfs;
		public final List<Color> colors;
		
		public TransformInfo defti = TransformUtil.IDENTITY_INFO;
		
		public RasterizeGeom(TransformInfo defti)
			{
			this.surfs = new ArrayList<>();
			this.colors = new ArrayList<>();
			this.defti = defti;
			}
		
		public RasterizeGeom(int prims, TransformInfo defti)
			{
			this.surfs = new ArrayList<>(prims);
			this.colors = new ArrayList<>(prims);
			this.defti = defti;
			}
		
		public boolean isEmpty()
			{
			return geoms.isEmpty();
			}
		
		public void add(RasterizeGeom geom)
			{
			this.add(defti, geom);
			}
		
		public void add(TransformInfo ti, RasterizeGeom geom)
			{
			for(Pair<TransformInfo,IGeom> e : geom.geoms)
				geoms.add(new Pair<>(ti.concatenate(e.v1.xform), e.v2));
			surfs.addAll(geom.surfs);
			colors.addAll(geom.colors);
			}
		}
	
	private static interface IFaceConsumer
		{
		public void add(Point3d v1, Point3d v2, Point3d v3, Surface s);
		}
	
	/**
	 * Gives cache keys a compact form: an empty list becomes empty, a list that theUtil.isUniform
	 * reports uniform becomes one element (e.g. [A, A, A] becomes [A]), others stay as they are.
	 */
	private static List<Surface> optimizeSurfList(List<Surface> surfs)
		{
		if(surfs.isEmpty())
			return Collections.emptyList();
		if(theUtil.isUniform(surfs))
			return Collections.singletonList(surfs.iterator().next());
		else
			return surfs;
		}
	
	/**
	 * Returns the item's 1-based index in insertion order, adding it if new: points p, q, p get 1,
	 * 2, 1. This relies on entries never being removed.
	 */
	private static <T> int indexOf(Map<T,Integer> c, T item)
		{
		Integer val = c.get(item);
		if(val == null)
			{
			val = c.size() + 1;
			c.put(item, val);
			}
		return val;
		}
	}
