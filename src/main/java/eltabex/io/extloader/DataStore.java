/*
 * Loads an EltaBex or FDS file into one PyroMod and exposes its contents through the pyroloader
 * interfaces, wrapping native surfaces, geometry, nodes, properties and points in adapter objects.
 * A read method must run first: it stores the load options, creates the application object and
 * fills the model. Later calls such as getSurfaces, getGeomObjs and getDisplayProps read that
 * model and the stored options. Each wrapper getter caches its wrapper, so repeated calls with the
 * same native object return the same adapter.
 */
package eltabex.io.extloader;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import pyroloader.IPyroDataStore;
import pyroloader.IPyroGeom;
import pyroloader.IPyroGeomNode;
import pyroloader.IPyroGeomSrc;
import pyroloader.IPyroPrimProps;
import pyroloader.IPyroSurface;
import pyroloader.PyroLoadOptions;
import pyroloader.PyroPoint3d;
import pyroloader.PyroTexture;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.ImportFDSFile;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.mv.displays.ClippingManager;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.image.IImage;
import thunderheadeng.io.IOUtil;
import thunderheadeng.io.streamsrc.IStreamSrc;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

public class DataStore implements IPyroDataStore
{
    /**
     * The 16 values of the 4x4 identity matrix; because the identity is symmetric, row-major and
     * column-major order give the same array.
     */
    public static final double[] IDENTITY_XFORM = { 1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1 };
    
    private final PyroMod d_model;
    /**
     * Kept apart from d_geomMap, so a node wrapped here and a geometry wrapped through getGeom
     * never share an adapter.
     */
    private final Map<IGeomNode, IPyroGeom> d_nodeToGeomMap;
    private final Map<IGeom, IPyroGeom> d_geomMap;
    private final Map<IGeomNode, IPyroGeomNode> d_nodeMap;
    private final Map<Surface, IPyroSurface> d_surfMap;
    private final Map<Point3d, PyroPoint3d> d_pMap;
    private final Map<IPrimProps, IPyroPrimProps> d_propsMap;
    /**
     * Reverse of d_propsMap, filled in the same step, so getNativeProps can turn an adapter back
     * into the native properties.
     */
    private final Map<IPyroPrimProps, IPrimProps> d_revPropsMap;
    private final Map<IImage, byte[]> d_imgDataMap;
    /**
     * Null until readEltaBex or readFDS runs; include, initApp and the display props all
     * dereference it.
     */
    private PyroLoadOptions d_loadOptions;
    /**
     * Filled by the first getMergedMeshes call on any display props from this store and not reset
     * afterwards.
     */
    private GridMergeUtil.MergeResult d_mergedGridsCache;

    public DataStore()
    {
        d_model = new PyroMod(true);
        d_nodeToGeomMap = new IdentityHashMap<>();
        d_geomMap = new IdentityHashMap<>();
        d_nodeMap = new IdentityHashMap<>();
        d_surfMap = new IdentityHashMap<>();
        d_propsMap = new IdentityHashMap<>();
        d_revPropsMap = new IdentityHashMap<>();
        d_imgDataMap = new IdentityHashMap<>();
        // Unlike the identity maps above, this uses Point3d equality, so two distinct points at
        // (1,2,3) share one PyroPoint3d.
        d_pMap = new HashMap<>();
    }
    
    @Override
    public String getEltaBexRevision()
    {
        return EltaBexObjectInputStream.REVISION;
    }
    
    private void initApp()
    {
        // Reads d_loadOptions, so callers assign the options before calling this.
        new EltaBex(d_loadOptions.getAppName(), d_loadOptions.getInstallDir(), d_loadOptions.getActiveFrame());
    }
    
    @Override
    public void readEltaBex(String filename, PyroLoadOptions loadOptions) throws Exception
    {
        readEltaBex(null, filename, loadOptions);
    }

    /**
     * Prints nothing for an empty report; a report of 256 * 1024 = 262144 characters or more is
     * replaced by a one-line notice.
     */
    private static void printWarnings(WarningReport<Warning> wr) {
        if (!wr.isEmpty()) {
            System.out.println("Import warnings:");
            String report = wr.prepareReport();
            if (report.length() < 256 * 1024) {
                System.out.println(report);
            }
            else {
                System.out.println("Warning report too long to print.");
            }
        }
    }
    
    @Override
    public void readEltaBex(Component parentWindow, final String filename, PyroLoadOptions loadOptions)
            throws Exception
    {
        // The hole-cutting option is applied to the model before any geometry is read.
        d_model.updateGeomSearchesEnabled(loadOptions.cutHoles());
        d_loadOptions = loadOptions;
        
        initApp();

        // Only a placeholder: reaching the legacy branch means the stream above returned without
        // throwing, so this was overwritten by the file's version.
        int version = Integer.MAX_VALUE;
        
        // first see if this file can be read
        try (EltaBexObjectInputStream is = new EltaBexObjectInputStream(
                new BufferedInputStream(new FileInputStream(filename))))
        {
            // Files from a newer revision are refused with an IOException that names that
            // revision.
            if (is.isNewer()) {
                String msg = String.format(Intl.intl("This file was created with %s, which is newer\nthan this importer supports."),
                        "EltaBex " + is.getRevision());
                throw new IOException(msg);
            }
            
            // Current formats are read directly into d_model; the return skips the legacy readers.
            if (is.canOpenVersion())
            {// read the file
                d_model.openModel(is, true);
                printWarnings(is.getWarnings());
                return;
            }
            
            // Saved before try-with-resources closes the stream, because the legacy readers reopen
            // the file from the start.
            version = is.getVersion();
        }

        // older formats are read through the legacy models
        String[] cols = {Intl.intl("Record"), Intl.intl("Action")};
        // Collects the warnings raised while converting a legacy model, reported under Record and
        // Action columns.
        WarningReport<Warning> wr = new WarningReport<>(Warning.class, Warning.getWarningInfoTypes(), cols, 0);
        // Version 20 or higher goes to the 2012 legacy reader; for example a version-19 file goes
        // to the 2006 reader.
        if (version >= 20)
        {
            try (eltabex.legacy_2012_1.io.EltaBexObjectInputStream is = new eltabex.legacy_2012_1.io.EltaBexObjectInputStream(
                    new BufferedInputStream(new FileInputStream(filename)), Collections.emptySet()))
            {
                eltabex.legacy_2012_1.PyroMod mod = new eltabex.legacy_2012_1.PyroMod();
                mod.openModel(is, true);
                // Converts the legacy model into d_model, adding conversion warnings to wr.
                d_model.fromLegacy(null, mod, wr);
                printWarnings(wr);
            }
        }
        else
        {
            try (eltabex.legacy_2006_2.EltaBexObjectInputStream is = new eltabex.legacy_2006_2.EltaBexObjectInputStream(
                    new BufferedInputStream(new FileInputStream(filename))))
            {
                eltabex.legacy_2006_2.PyroMod mod = new eltabex.legacy_2006_2.PyroMod();
                mod.openModel(is, true);
                d_model.fromLegacy(null, mod, wr);
                printWarnings(wr);
            }
        }
    }

    @Override
    public void readFDS(String filename, PyroLoadOptions loadOptions) throws Exception
    {
        readFDS(null, filename, loadOptions);
    }

    @Override
    public void readFDS(Component parentWindow, String filename, PyroLoadOptions loadOptions) throws Exception
    {
        d_model.updateGeomSearchesEnabled(loadOptions.cutHoles());
        d_loadOptions = loadOptions;
        
        initApp();
        
        // A false result from the FDS import is reported to the caller as a CancellationException.
        if (!ImportFDSFile.readFDSFile(parentWindow, null, filename, d_model, false)) {
            throw new CancellationException();
        }
    }

    public PyroMod getModel()
    {
        return d_model;
    }

    /**
     * Each call returns a new object, but all of them read the current d_loadOptions and share
     * d_mergedGridsCache.
     */
    public IPyroDisplayProps getDisplayProps()
    {
        return new IPyroDisplayProps() {
            @Override
            public Predicate<IHole> getHoleFilter() {
                // The same result is used for every hole, taken from the cutHoles load option.
                return Filters.always(d_loadOptions.cutHoles());
            }
            
            @Override
            public double getFaceError()
            {
                return 0.1;
            }
            
            @Override
            public double getCurveError()
            {
                return 0.1;
            }

            @Override
            public FDSRasterization getRasterizer() {
                return null;
            }

            @Override
            public ClippingManager getClippingManager() {
                return null;
            }

            @Override
            public GridMergeUtil.MergeResult getMergedMeshes() {
                // merged lazily from the included grids and cached
                if (d_mergedGridsCache == null) {
                    // Merges only grids that pass include, and no vents, so disabled grids are
                    // merged only when includeDisabled is set.
                    d_mergedGridsCache = GridMergeUtil.mergeGrids(
                            d_model.getGridManager().flatten((p) -> include(p)), Collections.emptyList());
                }
                return d_mergedGridsCache;
            }

            @Override
            public boolean getVentOrientVisible() {
                return false;
            }
        };
    }

    @Override
    public Collection<IPyroSurface> getSurfaces()
    {
        Collection<Surface> list = d_model.getSurfaceMgr().flatten();
        List<IPyroSurface> surfs = new ArrayList<IPyroSurface>(list.size());
        for (Surface s : list)
        {
            surfs.add(getSurface(s));
        }
        return surfs;
    }

    public IPyroSurface getSurface(Surface surf)
    {
        // Wrappers are keyed by identity, so each Surface instance gets exactly one SurfWrapper.
        IPyroSurface p = d_surfMap.get(surf);
        if (p == null)
        {
            p = new SurfWrapper(this, surf);
            d_surfMap.put(surf, p);
        }
        return p;
    }

    public IPyroGeom getNodeAsGeom(IGeomNode node)
    {
        IPyroGeom geom = d_nodeToGeomMap.get(node);
        if (geom == null)
        {
            geom = new GeomWrapper(this, node);
            d_nodeToGeomMap.put(node, geom);
        }
        return geom;
    }

    public IPyroGeomNode getNode(IGeomNode node)
    {
        return d_nodeMap.computeIfAbsent(node, (p) -> new GeomNodeWrapper(this, p));
    }

    public IPyroPrimProps getProps(IPrimProps props)
    {
        IPyroPrimProps p = d_propsMap.get(props);
        if (p == null)
        {
            p = new PrimPropWrapper(this, props);
            d_propsMap.put(props, p);
            // Both directions are recorded together; getNativeProps returns null for any adapter
            // not made by this method.
            d_revPropsMap.put(p, props);
        }
        return p;
    }

    public IPrimProps getNativeProps(IPyroPrimProps props)
    {
        return d_revPropsMap.get(props);
    }

    public IPyroGeom getGeom(IGeom geom)
    {
        // The geometry is first placed in a new node, then wrapped; the cache key is the geometry
        // itself.
        return d_geomMap.computeIfAbsent(geom, (p) -> new GeomWrapper(this, GeomNodeUtil.newNode(p)));
    }
    
    private static PyroTexture.Mode convert(Texture.Mode m)
    {
        switch (m) {
            case BLEND: return PyroTexture.Mode.BLEND;
            case DECAL: return PyroTexture.Mode.DECAL;
            case MODULATE: return PyroTexture.Mode.MODULATE;
            case REPLACE: return PyroTexture.Mode.REPLACE;
        }
        
        // Reached only for a mode not listed above; with assertions off, MODULATE is returned
        // instead.
        assert false;
        return PyroTexture.Mode.MODULATE;
    }
    
    private static PyroTexture.Wrap convert(Texture.Wrap w)
    {
        switch (w) {
            case CLAMP: return PyroTexture.Wrap.CLAMP;
            case CLAMP_TO_EDGE: return PyroTexture.Wrap.CLAMP_TO_EDGE;
            case REPEAT: return PyroTexture.Wrap.REPEAT;
        }
        
        // As with modes, an unlisted wrap mode trips the assertion or falls back to REPEAT.
        assert false;
        return PyroTexture.Wrap.REPEAT;
    }
    
    public PyroTexture getTexture(Texture tex)
    {
        // Image bytes are cached per image, so textures sharing one image read its source once.
        byte[] data = getImageData(tex.image);
        return new PyroTexture(tex.image.getFilename(), tex.uvSet, convert(tex.mode), convert(tex.wrap),
                tex.borderColor, data);
    }

    private byte[] getImageData(IImage image)
    {
        // A null result records no entry, so an uncached image or failed load is tried again on
        // the next call and yields null each time.
        return d_imgDataMap.computeIfAbsent(image, (p) -> {
            byte[] bytes = null;

            // Only cached images have their source read; others give null data.
            if (p.isCached()) {
                IStreamSrc ss = p.getSource();

                try {
                    ByteBuffer buff = IOUtil.loadData(ss, 1, false, ByteOrder.nativeOrder()).v1;

                    // A heap buffer's backing array is used as is; other buffers are copied into a
                    // new array.
                    if (buff.hasArray()) {
                        bytes = buff.array();
                    }
                    else {
                        // Create a new array and copy over.
                        bytes = new byte[buff.capacity()];
                        buff.get(bytes);
                    }
                }
                catch (IOException ex) {
                    // A read failure is printed and leaves bytes null rather than failing the
                    // texture.
                    ex.printStackTrace();
                }
            }

            return bytes;
        });
    }

    public PyroPoint3d getPoint(Point3d p)
    {
        PyroPoint3d pp = d_pMap.get(p);
        if (pp == null)
        {
            pp = new PyroPoint3d(p.x, p.y, p.z);
            d_pMap.put(p, pp);
        }
        return pp;
    }

    public PyroPoint3d[] getPoints(Point3d... ponts)
    {
        // The result keeps the input order, and repeated points map to the same PyroPoint3d
        // instance.
        PyroPoint3d[] list = new PyroPoint3d[ponts.length];
        for (int i = 0; i < ponts.length; ++i)
        {
            list[i] = getPoint(ponts[i]);
        }
        return list;
    }

    @Override
    public PyroLoadOptions getLoadOptions()
    {
        return d_loadOptions;
    }

    private int count(Class<? extends IModelObj> clazz)
    {
        // Counts objects of the given class, flattened from the obstruction hierarchy.
        return d_model.getObstructions().flatten(clazz).size();
    }

    @Override
    public void printSummary(PrintStream stream)
    {
        // Summary counts include disabled objects; include is not applied here.
        stream.println("Num Grids: " + d_model.getGridManager().flatten().size());
        stream.println("Num Generic: " + count(GenericGeomSrc.class));
        stream.println("Num Vents: " + count(Vent.class));
        stream.println("Num Obstructions: " + count(IObstruction.class));
        stream.println("Num Holes: " + count(IHole.class));
    }

    public boolean include(IPyroObject obj)
    {
        // Enabled objects are always kept; disabled ones only when the load options ask for them.
        return obj.isEnabled() || d_loadOptions.includeDisabled();
    }

    @Override
    public Collection<IPyroGeomSrc> getGeomObjs()
    {
        // Capacity covers every grid and obstruction member, so excluded objects only leave spare
        // room.
        List<IPyroGeomSrc> geoms = new ArrayList<>(
                d_model.getGridManager().flatten().size() + d_model.getObstructions().getMembers().size());
        for (Grid g : d_model.getGridManager().flatten())
        {
            if (!include(g)) continue;
            // Grids are added before obstruction members, which fixes the order of the result.
            geoms.add(new GeomSrcWrapper(this, g));
        }
        
        // Only the direct members of the obstruction manager are wrapped here, not a flattened
        // list.
        for (IPyroObject o : d_model.getObstructions().getMembers())
        {
            if (!include(o)) continue;
            geoms.add(new GeomSrcWrapper(this, o));
        }
        
        return geoms;
    }

}
