package eltabex.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.Grid;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.Vent;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.fds.EnabledFilter;
import eltabex.mv.displays.ClippingManager;
import eltabex.mv.displays.GridDisplay;

import thunderheadeng.cad.out.TeciGeomWriter;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.Filters;

/**
 * Writes vis geometry files from domain geometry.
 */
public class PyroGeomFile {

    /**
     * Save geometry from the given model objects to a geom file. If not <code>keepEmpty</code> and there is no
     * geometry to save, no file is saved and any existing file is deleted.
     * 
     * @param dir
     *            the directory to save in
     * @param name
     *            the name of the file to use
     * @param mod
     *            model
     * @param objects
     *            objects to save
     * @param fdsFormat
     *            true to export in FDS format (OBST, VENT, etc properties)
     * @param obstMeshes
     *            for FDS format export, the mesh tags for each obstruction (can be empty)
     * @param ventIds
     *            for FDS format export, the vent ID tags for each vent (can be empty)
     * @param keepEmpty
     *            true to write the file even if there is nothing to write to it
     * @param allowedCuttingHoles
     *            filter for which holes should be used when cutting
     * @return true if the file was written
     * @throws IOException
     *             if there was trouble writing
     */
    public static boolean write(final File dir, final String name, PyroMod mod,
            Collection<? extends IPyroObject> objects, boolean fdsFormat, Map<IObstruction, List<Integer>> obstMeshes,
            Map<Vent, Integer> ventIds, boolean keepEmpty, Predicate<IHole> allowedCuttingHoles) throws IOException
    {
        final File file = new File(dir, name);
        Collection<TeciGeomWriter.DefaultObj> gridDisps = new ArrayList<>();

        // This rejects the mirror, open and periodic surfaces. It decides both whether mesh bounds
        // are drawn with the default surface and which vents are skipped.
        Predicate<Surface> notExcluded = Filters.reject(mod.getSurfaceMgr().get(PredefSurf.MIRROR),
                mod.getSurfaceMgr().get(PredefSurf.OPEN), mod.getSurfaceMgr().get(PredefSurf.PERIODIC));

        final Surface surfDefault = mod.getSimParams().getMisc().getSurfDefault();
        // Only enabled grids are used, both for the mesh-bounds export and for the lazy merge
        // below.
        Collection<Grid> grids = Hierarchy.flatten(objects, Grid.class, new EnabledFilter());
        
        // Exports grids
        if (PyroPrefs.getBoolean(PyroPrefs.RESULTS_MESHBOUNDS) && notExcluded.test(surfDefault))
        {
            // This merge takes the vents into account. The lazily merged meshes further down pass
            // no vents, so the two results can differ.
            GridMergeUtil.MergeResult mr = GridMergeUtil.mergeGrids(grids, Hierarchy.flatten(objects, Vent.class));
            for (Map.Entry<Grid, GridMergeUtil.BoundaryInfo> ent : mr.faces.entrySet())
            {
                Grid g = ent.getKey();
                // Invisible grids still took part in the merge; only their output is skipped.
                if (!g.isVisible()) continue;
                
                // Grids fill their bounds, so orient the faces outward.
                Point3d gc = g.getBounds().getCenter();
                for (Face f : ent.getValue().faces) {
                    // A face whose plane gives a negative value at the grid centre is flipped, so
                    // every face has the same sign relative to the centre.
                    if (f.plane.dot(gc) < 0) f.flipOrient();
                }
                IGeomNode node = GridDisplay.generateDisplayData(
                        ent.getValue().faces, ent.getValue().boundaryEdges, surfDefault).getGeom(true);
                // The surface is passed only when it has an appearance; otherwise only its colour
                // is used. ONE_SIDED relies on the face orientation set above.
                IPrimProps.Face faceProps = new IPrimProps.Face(surfDefault.getColor(),
                        surfDefault.getAppearance() == null ? null : surfDefault, IPrimProps.ONE_SIDED);
                // Mesh entries never carry tags.
                gridDisps.add(new TeciGeomWriter.DefaultObj(fdsFormat ? TeciGeomWriter.Type.FDS_MESH : TeciGeomWriter.Type.GENERIC,
                        g.getName(), new DisplayGeom(node, faceProps), Collections.<Integer> emptyList()));
            }
        }


        Collection<? extends ISurfObj> surfObjs = Hierarchy.flatten(objects, ISurfObj.class);
        Collection<ISurfObj> toExport = new ArrayList<>();

        // Gather display meshes
        final GridMergeUtil.MergeResult[] mergedGridHolder = { null };

        IPyroDisplayProps props = new IPyroDisplayProps() {

            @Override
            public Predicate<IHole> getHoleFilter() {
                return allowedCuttingHoles;
            }

            @Override
            public GridMergeUtil.MergeResult getMergedMeshes() {
                if (mergedGridHolder[0] == null) {
                    mergedGridHolder[0] = GridMergeUtil.mergeGrids(grids, Collections.<Vent> emptyList());
                }
                return mergedGridHolder[0];
            }

            @Override
            public double getFaceError() {
                // These are fixed tolerances for building display geometry. The tolerances passed
                // to the writer come from preferences instead.
                return 0.1;
            }

            @Override
            public double getCurveError() {
                return 0.1;
            }

            @Override
            public boolean getVentOrientVisible() {
                return false;
            }

            @Override
            public FDSRasterization getRasterizer() {
                // No rasterizer or clipping manager is supplied when exporting.
                return null;
            }

            @Override
            public ClippingManager getClippingManager() {
                return null;
            }
        };

        // Export the enabled, visible surface objects, with FDS info if requested.
        for (ISurfObj obj : surfObjs)
        {
            if (!obj.isEnabled() || !obj.isVisible()) continue;

            // Vents with a mirror, open or periodic surface are skipped.
            if (obj instanceof Vent && !notExcluded.test(((Vent) obj).getSurface())) continue;

            // The object stays GENERIC and untagged when not exporting in FDS format, or when it
            // is neither a vent nor an obstruction.
            TeciGeomWriter.Type type = TeciGeomWriter.Type.GENERIC;
            Collection<Integer> tags = Collections.emptyList();

            // In FDS format, ventIds and obstMeshes are dereferenced, so they must be non-null
            // even when empty.
            if (fdsFormat) {
                if (obj instanceof Vent) {
                    type = TeciGeomWriter.Type.FDS_VENT;
                    Integer id = ventIds.get(obj);
                    // A vent with no ID entry is written with no tags.
                    if (id != null) {
                        tags = Collections.singleton(id);
                    }
                }
                else if (obj instanceof IObstruction) {
                    type = TeciGeomWriter.Type.FDS_OBST;
                    tags = obstMeshes.getOrDefault(obj, Collections.<Integer>emptyList());
                }
            }

            gridDisps.add(new TeciGeomWriter.DefaultObj(type,
                    obj.getName(), obj.getDisplayGeom(mod, props), tags));
        }
        
        // With nothing to write, any existing file is removed so stale geometry does not remain.
        // The result of delete is ignored. With keepEmpty, an empty file is written instead.
        if (!keepEmpty && gridDisps.isEmpty() && toExport.isEmpty()) {
            file.delete();
            return false;
        }

        // The edge error preference comes first, then the face error preference.
        TeciGeomWriter.Options opts = new TeciGeomWriter.Options(PyroPrefs.getDouble(PyroPrefs.DISPLAY_EDGE_ERROR),
                PyroPrefs.getDouble(PyroPrefs.DISPLAY_FACE_ERROR));
        TeciGeomWriter.writeVis(file, opts, gridDisps, toExport);

        return true;
    }

}
