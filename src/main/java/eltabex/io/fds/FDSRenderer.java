package eltabex.io.fds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.AWriteablePyroObject;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacLeak;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.view.ViewList;
import eltabex.gui.actions.ExportPyroFloorsAction;
import eltabex.gui.actions.ExportPyroViewsAction;
import eltabex.io.GE1File;
import eltabex.io.PyroGeomFile;
import eltabex.util.Util;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.RTree;
import thunderheadeng.image.IImage;
import thunderheadeng.image.Image;
import thunderheadeng.io.FileSystem;
import thunderheadeng.io.streamsrc.IStreamSrc;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.util.Filters;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Sets;
import thunderheadeng.util.theUtil;

/**
 * Base class for rendering the model to Thunderhead's FDS interface file, and
 * to FDS.
 *
 */
public abstract class FDSRenderer {
    /** The model that is being rendered */
    private final PyroMod d_model;

    /** The rendering options */
    private final FDSRenderProps d_props;

    /** The collection of Pyromario objects which will be rendered */
    public static class Prep {
        /**
         * The definitive list of objects to render
         * @see FDSRenderer#prepareObjs
         */
        public final Collection<? extends IPyroObject> objs;

        /**
         * A dependency snapshot from objects defined by {@link #objs}
         * @see FDSRenderer#prepareObjs
         */
        public final DepSnapshot deps;

        public Prep(Collection<? extends IPyroObject> objs, DepSnapshot deps) {
            this.objs = objs;
            this.deps = deps;
        }
    };

    /** Prepare the collection of objects to render */
    public Collection<IPyroObject> collectPyroObjects() {
        /*
         * Note: LinkedIdentityHashSet compares by identity rather than
         * equals(), so distinct objects that happen to be equal are all kept.
         */
        Collection<IPyroObject> objs = new LinkedIdentityHashSet<>();

        objs.add(d_model.getSimParams());
        objs.addAll(d_model.getObstructions().flatten());
        objs.addAll(d_model.getGridManager().flatten());
        objs.addAll(d_model.getBridges().flatten());
        objs.addAll(Util.sort(d_model.getZoneMgr()));
        objs.addAll(Util.sort(d_model.getExSpecList().getInitialFractions()));
        objs.addAll(d_model.getReactions().getActiveReactions());
        objs.addAll(d_model.getHvacList().flatten(HvacLeak.class));
        objs.addAll(d_model.getDevices().flatten());
        objs.add(d_model.getBoundaryOutput());
        objs.add(d_model.getPlot3d());
        objs.addAll(d_model.getIsofList().flatten());
        objs.addAll(d_model.getProfList().flatten());
        objs.addAll(d_model.getSlcfList().flatten());
        objs.addAll(d_model.getSlcf3dList().flatten());
        objs.addAll(d_model.getMsrStatMgr().flatten());
        objs.addAll(d_model.getViews().flatten());
        if (d_model.getFdsEvacEnabled()) {
            objs.addAll(d_model.getPersList().flatten());
            objs.addAll(d_model.getExitList().flatten());
            objs.addAll(d_model.getEvacList().flatten());
            objs.addAll(d_model.getEntrList().flatten());
            objs.addAll(d_model.getEvhoList().flatten());
            objs.addAll(d_model.getDoorList().flatten());
            objs.addAll(d_model.getCorrList().flatten());
            objs.addAll(d_model.getEvssList().flatten());
        }
        objs.addAll(collectForceToWriteObjs());

        return theUtil.filter(objs, new FDSEnabledFilter());
    }

    /**
     * Get a collection of force-to-write objects.
     * @see AWriteablePyroObject
     */
    private Collection<IPyroObject> collectForceToWriteObjs() {
        Collection<IPyroObject> objs = new ArrayList<>();

        Predicate<IPyroObject> my_filter = obj -> {
            return (obj instanceof AWriteablePyroObject) &&
                ((AWriteablePyroObject)obj).isForceWrite();
        };

        objs.addAll(d_model.getExSpecList().flatten(my_filter));
        objs.addAll(d_model.getReactions().flatten(my_filter));
        objs.addAll(d_model.getSurfaceMgr().flatten(my_filter));
        objs.addAll(d_model.getMaterialMgr().flatten(my_filter));
        objs.addAll(d_model.getPartList().flatten(my_filter));
        objs.addAll(d_model.getHeatLinkModels().flatten(my_filter));
        objs.addAll(d_model.getSmokeLinkModels().flatten(my_filter));
        objs.addAll(d_model.getSprinklerLinkModels().flatten(my_filter));
        objs.addAll(d_model.getSprayModels().flatten(my_filter));
        objs.addAll(d_model.getHvacList().flatten(my_filter));

        return objs;
    }

    /**
     * Render a collection of PyroMod objects
     * @param writer The writer to receive keyword records
     * @param objs The objects to render. Obtained from a call to
     * {@link #prepareObjs}
     * @param deps Dependency snapshot from objects in <code>objs</code>.
     * Obtained from a call to {@link #prepareObjs}
     * @param my_images List of image files to write, in the form of a map from
     * the image object to file name. Obtained from a call to {@link #copyImages}
     */ 
    public abstract void renderObjects(IFDSRecordRenderer writer,
                                       Collection<? extends IPyroObject> objs,
                                       DepSnapshot deps,
                                       Map<IImage, String> my_images);

    /**
     * Write the edited FDS file for a specific FDS version.
     * 
     * @param file The file to write
     * @param objs The objects which are to be written
     * @param deps The dependency snapshot for the objects
     * @throws IOException
     */
    protected abstract void renderFileForVersion(File file,
                                                 Collection<? extends IPyroObject> objs,
                                                 DepSnapshot deps)
        throws IOException;

    protected FDSRenderer(PyroMod model,
                          FDSRenderProps props) {
        d_model = model;
        d_props = props.clone();
    }

    public FDSRenderProps getProps() {
        return d_props;
    }

    protected PyroMod getModel() {
        return d_model;
    }

    /** Render a complete model to file */
    public void renderFile(File my_file) throws IOException {
        renderFile(my_file, collectPyroObjects());
    }

    /** Render a specific list of objects which are known to be part of
     * the model
     * @param my_file The file to write
     * @param objs The objects which are to be written
     */
    public void renderFile(File my_file,
                           Collection<? extends IPyroObject> objs)
        throws IOException

    {
        /*
         * Prepare the objects and take a dependency snapshot of them.
         */
        Prep prep = prepareObjs(objs,
                                PyroPrefs.getBoolean(PyroPrefs.RESULTS_WRITEPYROGEOM),
                                d_model.getUnprocessedRecords());

        // Perform the real work
        renderFileForVersion(my_file, prep.objs, prep.deps);
    }

    /**
     * Render all objects of the model
     * @param writer The writer to receive keyword records
     * @param my_images Map from image object to file name
     */
    public void renderAllObjects(IFDSRecordRenderer writer,
                                 Map<IImage, String> my_images) {
        renderObjects(writer, collectPyroObjects(), my_images);
    }

    /**
     * Prepares the given objects and renders them.
     * @param writer The writer to receive keyword records
     */
    public void renderObjects(IFDSRecordRenderer writer,
                              Collection<? extends IPyroObject> objs,
                              Map<IImage, String> my_images) {
        Prep prep = prepareObjs(objs, false, "");

        // Perform the real work
        renderObjects(writer, prep.objs, prep.deps, my_images);
    }

    /**
     * Given an input string representable by a PyroFDSRecords instance, returns
     * if the result, if parsed, will result in the presence of geometry records.
     * @see #prepareObjs
     * @param rawRecords The input raw records string
     * @return True if geometry records are detected, false otherwise
     */
    private static boolean getAdditionalRecordsHasGeom(String rawRecords) {
        // Instantly return if there are no additional records
        if (rawRecords.isEmpty())
            return false;

        // Parsing failures are swallowed and treated as "no geometry": the assert flags them in
        // development builds, while release builds log the trace and fall back to false.
        try {
            Set<String> geomNamespaces = Sets.fromArrayHS("OBST", "HOLE", "VENT");
            // Find the names of the FDS namelists and check whether any of
            // them is one of the 3 geometry namelists.
            Pattern namelist = Pattern.compile("&\\s*([a-zA-Z0-9]+)[^/&]*/");
            Matcher matcher = namelist.matcher(rawRecords);

            while (matcher.find()) {
                // Namelist names are compared upper-cased, so "&obst ... /" is detected as well.
                String namespace = matcher.group(1).toUpperCase();
                // Return true on first encountered geomNamespace occurence
                if (geomNamespaces.contains(namespace))
                    return true;
            }
        } catch (Throwable e) {
            assert false;
            e.printStackTrace();
        }
        // Any failure or exception return false
        return false;
    }

    /**
     * Prepare a collection of Pyromario objects to be written
     * @param objs The complete collection of objects to be engaged
     * @param pyroGeom Flag for whether pyroGeom is on
     * @param additionalRecords The raw string from PyroFDSRecords. Parsed and
     * inspected to see if geometry blocks are present.
     * @return The collection of objects to render, and the dependency snapshot
     * of those objects.
     */
    public Prep prepareObjs(Collection<? extends IPyroObject> objs,
                            boolean pyroGeom,
                            String additionalRecords) {
        // Make a mutable copy of the model's elements
        List<IPyroObject> my_objs = new ArrayList<>(objs);

        /*
         * Split obstructions by holes if PYROGEOM or immersed boundary is on.
         */
        if (pyroGeom || d_model.getRastOptions().immersedBoundary) {
            // PYROGEOM linking is switched off when the extra raw records hold any OBST, HOLE or
            // VENT namelist, so those records are not overridden. Note that this mutates the
            // shared d_props, so the choice persists for later renders by this renderer.
            boolean is_pyroGeom = !getAdditionalRecordsHasGeom(additionalRecords);
            d_props.setLinkPyroGeom(is_pyroGeom);

            splitObstructions(getProps(), d_model.getRastOptions(), my_objs);
        }

        /*
         * Take a dependency snapshot of every object
         */
        DepSnapshot deps = new DepSnapshot();
        for (IPyroObject obj : my_objs) {
            deps.takeSnapshot(obj);
        }

        return new Prep(my_objs, deps);
    }

    /**
     * Render the standard graphics info
     * @param file_dir Destination directory
     * @param file_name Destination file name
     * @param pmod The model to parse
     * @param my_images List of image files to write, in the form of a map from
     * the image object to file name. Calls to {@link #copyImages} will
     * typically generate the required argument for this parameter.
     */
    protected static boolean writeGE1(File file_dir,
                                      String file_name,
                                      PyroMod pmod,
                                      Map<IImage, String> my_images)
        throws IOException {
        return GE1File.writeFile((new File(file_dir, file_name)).getAbsolutePath(),
                                 pmod, my_images);
    }

    /**
     * The rule for which holes are cut into obstructions up front. With immersed boundary every
     * hole is precut, without PYROGEOM none is, and otherwise only holes whose input pin has a
     * connection (a control driving them) are precut.
     */
    private static Predicate<IHole> getPrecutHoleFilter(final RasterizationOptions options, boolean pyroGeom) {
        if (options.immersedBoundary) {
            return Filters.alwaysTrue();
        } else if (!pyroGeom) {
            return Filters.alwaysFalse();
        } else {
            // Only holes driven by a control
            return hole -> !hole.getInputPin().getConnections().isEmpty();
        }
    }

    /**
     * Write geometry data
     * @param file_dir Destination directory
     * @param file_name Destination file name
     * @param pmod The model to parse
     * @param array_obstruc The obstruction mapping
     * @param array_vent_data The rasterized vent mapping
     * @param pyroGeom The state of PYROGEOM
     */
    protected static boolean writeGeom(File file_dir,
                                       String file_name,
                                       PyroMod pmod,
                                       Collection<? extends IPyroObject> objs,
                                       boolean pyroGeom,
                                       Map<IObstruction, List<Integer>> array_obstruc,
                                       Map<Vent, Integer> array_vent_data,
                                       boolean precut)
        throws IOException {

        // PyroGeomFile receives the negation, i.e. the holes that were not precut here and must
        // still be written as holes.
        final Predicate<IHole> filt = getPrecutHoleFilter(pmod.getRastOptions(), pyroGeom);
        return PyroGeomFile.write(file_dir,
                                  file_name,
                                  pmod,
                                  objs,
                                  pyroGeom,
                                  array_obstruc,
                                  array_vent_data,
                                  precut,
                                  filt.negate());

    }

    /**
     * If an obstruction intersects a hole, split the obstruction with a
     * control system. The control output is a ControlBridge which can be present
     * on the input pin of the obstruction. The ControlBridge's control source is
     * an inverse of the original hole's control source, ensuring the obstruction
     * is only present when there is *no* hole present. Before the obstruction
     * is added back to the collection, it has its input pin filled with the
     * ControlBridge in question.
     * @param props The rendering options
     * @param options The rasterization options regarding immersedBoundary
     * @param objs The collection of Pyromario objects
     */
    private static void splitObstructions(final FDSRenderProps props, final RasterizationOptions options, List<IPyroObject> objs) {
        // This filter reads the link flag that prepareObjs set just before, so the call order
        // there matters.
        Collection<IHole> holes = theUtil.filter(objs, IHole.class,
                                                 getPrecutHoleFilter(options,
                                                                     props.getLinkPyroGeom()));

        // With no holes to cut, the object list is left untouched and no thread pool is created.
        if (holes.isEmpty()) {
            return;
        }

        // Generate a fast look-up tree for the geoms
        final RTree geom_tree = new RTree();
        for (IHole hole : holes) {
            geom_tree.insert(hole.getBounds(), hole);
        }

        // Objects to remove: the cut holes and any obstruction that has a hole intersection
        final List<IPyroObject> to_remove = Collections.synchronizedList(new ArrayList<>(holes));
        // <obstruction piece, hole>
        final List<Pair<IObstruction, IHole>> to_place = Collections.synchronizedList(new ArrayList<>());

        // Helper function which gives the ControlBridge driving the given sink,
        // if that bridge is itself driven by a control.
        final Function<ISignalSink, ControlBridge> get_bridge = node -> {
            if (!node.getInputPin().getConnections().isEmpty()) {
                ControlBridge src = (ControlBridge) node.getInputPin().getConnectedSources().iterator().next();
                if (!src.getInputPin().getConnections().isEmpty())
                    return src;
            }
            return null;
        };

        // Intersect the obstructions with the holes in parallel
        ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        // Do not modify objs until all tasks have finished
        for (int i = 0; i < objs.size(); i++) {
            IPyroObject obj = objs.get(i);

            if (!(obj instanceof IObstruction)) {
                continue;
            }
            final IObstruction obst = (IObstruction) obj;

            service.submit(() -> {
                // Split the obstruction by the holes that overlap its bounds
                List<Pair<IObstruction, IHole>> isects = obst.intersectHoles(() -> {
                    List<IHole> matches = new ArrayList<>();
                    // The 1e-6 tolerance makes holes that merely touch an obstruction's bounds
                    // count as candidates. intersectHoles then does the exact split.
                    geom_tree.find(new AABoxTest(obst.getBounds(), 1e-6),
                            (object, area) -> matches.add((IHole) object));
                    return matches;
                });
    
                // An obstruction that no hole overlaps stays in objs unchanged.
                if (isects.isEmpty()) {
                    return;
                }
    
                // Prepare to delete this object from its parent's collection
                to_remove.add(obj);
    
                // Keep pieces without a hole, or whose hole is driven by a bridge
                for (Pair<IObstruction, IHole> isect : isects) {
                    // Pieces outside every hole (v2 null) are always kept. A piece inside a hole
                    // is kept only if the hole is control driven, since it must reappear when the
                    // hole closes. Pieces inside an uncontrolled hole are dropped, which leaves a
                    // permanent gap.
                    if (isect.v2 == null || get_bridge.apply(isect.v2) != null) {
                        // Save it
                        to_place.add(isect);
                    }
                }
            });
        }
        service.shutdown();
        try {
            // The pool is waited on with no practical time limit. If the wait is interrupted, the
            // tasks are stopped and the render is cancelled, with the interrupt kept.
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            service.shutdownNow();
            Thread.currentThread().interrupt();
            throw new CancellationException();
        }
        // The original obstruction is removed even though its pieces are added back below. The
        // pieces replace it, so keeping both would duplicate geometry.
        objs.removeAll(to_remove);

        // Keep the inverted bridge for each (obstruction bridge, hole bridge) pair so it can be reused
        Map<Pair<ControlBridge, ControlBridge>, ControlBridge> inv_bridges = new HashMap<>();

        // Wire up the geoms to the objects
        for (Pair<IObstruction, IHole> attach : to_place) {
            IObstruction obst = attach.v1;

            if (attach.v2 != null) {
                IHole hole = attach.v2;
                ControlBridge bridg = get_bridge.apply(hole);
                // This holds because only pieces whose hole has a driven bridge were placed in
                // to_place.
                assert(bridg != null);

                // If the obstruction was already control driven, that condition is ANDed with
                // "hole closed". The piece then exists only when both hold; without this, the
                // piece would ignore its original control.
                ControlBridge prev_stage = get_bridge.apply(obst);
                ControlBridge inv_bridge = inv_bridges.computeIfAbsent(new Pair<>(prev_stage, bridg), key -> {
                    // The name for this bridge becomes "<holeBridge>_invert", or
                    // "<obstBridge>_and_<holeBridge>_invert" when the obstruction was already
                    // driven.
                    String tag = String.format("%s_invert", bridg.getName());

                    IControl inverter = new NotOp();
                    inverter.getInputPin().connect(bridg.getInputPin().getConnections().iterator().next());

                    if (prev_stage != null) {
                        tag = String.format("%s_and_%s", prev_stage.getName(), tag);
                        AndOp ander = new AndOp();
                        ander.getInputPin().connect(inverter.getOutputPins().get(0));
                        ander.getInputPin().connect(prev_stage.getInputPin().getConnections().iterator().next());
                        inverter = ander;
                    }

                    ControlBridge new_bridge = new ControlBridge(tag);
                    new_bridge.getInputPin().connect(inverter.getOutputPins().get(0));
                    return new_bridge;
                });

                // Drive the obstruction from the inverted bridge
                obst.getInputPin().disconnectAll();
                obst.getInputPin().connect(inv_bridge.getOutputPins().get(0));
            }

            objs.add(obst);
        }
    }

    /** Write to the INI file */
    protected static void write(File file_dir,
                                String file_name,
                                boolean ge1_appended,
                                Collection<? extends IPyroObject> objs)
        throws IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(file_dir, file_name)))) {
            AABox ex_bounds = new AABox();
            // The INI writer is given the union of all mesh bounds. With no grids this stays an
            // empty AABox.
            for (Grid grid : Hierarchy.flatten(objs, Grid.class)) {
                ex_bounds.add(grid.getBounds());
            }
            INIWriter writer = new INIWriter(ex_bounds);
            writer.write(os,
                         ge1_appended,
                         PyroPrefs.getBoolean(PyroPrefs.RESULTS_DISPLAYGE1),
                         !PyroPrefs.getBoolean(PyroPrefs.RESULTS_WRITEVIEWS),
                         objs);
        }
    }

    /** Write to the views file */
    protected static void writeViews(File file_dir,
                                     String file_name,
                                     ViewList views) {

        // Write the file
        try {
            ExportPyroViewsAction.writeViewsFile(new File(file_dir, file_name), views);
        } catch (IOException e) {
            System.out.println(String.format(
                                   "Could not write file: %s",
                                   file_name));
        }
    }

    /** Write to the floors file */
    protected static void writeFloors(File file_dir,
                                      String file_name,
                                      FloorManager floors) {

        // Write the floors
        try {
            ExportPyroFloorsAction.writeFloorsFile(new File(file_dir, file_name),
                                                   floors);
        } catch (IOException e) {
            System.out.println(String.format(
                                   "Could not write file: %s",
                                   file_name));
        }
    }


    /**
     * Given a collection of Pyromario objects, write the diffuse textures of
     * their surfaces to the provided directory and return a mapping from the
     * image object to the file name in the destination directory.
     * @param my_manager The model's material database
     * @param dest_dir The destination directory for the image files
     * @param objs The collection of Pyromario objects. Only surfaces are
     * inspected for appearance.
     */
    protected static Map<IImage, String> copyImages(MaterialDB my_manager,
                                                    File dest_dir,
                                                    Collection<? extends IPyroObject> objs) {
        /*
         * Collect the diffuse texture images of the surfaces' appearances.
         */
        Map<IImage, String> my_images = new LinkedIdentityHashMap<>();

        // Iterate over the surfaces
        Collection<Surface> my_surfs = theUtil.filter(objs, Surface.class);

        for (Surface my_surf : my_surfs) {
            Material my_app = my_surf.getAppearance();
            if (my_app != null) {
                Texture texture = my_app.getAttributes().getTexture(MatChannel.DIFFUSE);
                if (texture != null) {
                    // The identity map keeps one entry per image object, even when two surfaces
                    // share a texture. The value is filled in by the loop below.
                    my_images.put(texture.image, null);
                }
            }
        }

        // Copy the images as necessary
        for (Map.Entry<IImage, String> entry : my_images.entrySet()) {
            IImage img = entry.getKey();
            // The value becomes the name the file actually got in dest_dir, which may be an
            // alternate name.
            entry.setValue(writeImage(dest_dir, img.getFilename(), img));
        }

        return my_images;
    }

    protected static String writeImage(File dest_dir, String name, IImage img) {
        // Only the base name of the image's own path is used; the name argument matters only for
        // the alternate name.
        String file_name = (new File(img.getFilename())).getName();
        File file = new File(dest_dir, file_name);
        final int save_opts = 1;
        if (!file.exists()) {
            // Copy it over
            System.out.printf("Saving image %s...", file_name);
            img.save(file.getAbsolutePath(), save_opts);
            System.out.println("Done");
        } else {
            // Warn on existing files
            boolean write_alt_img = getWriteAlternateImage(img, file);

            // The alternate name is "<name hash>-<width>x<height>.png". For example a 512x256
            // image gives "123456-512x256.png" for a hash of 123456. It is written without
            // checking whether that file already exists.
            if (write_alt_img) {
                String new_file_name = String.format(
                        "%d-%dx%d.png",
                        name.hashCode(),
                        img.getWidth(),
                        img.getHeight());
                File new_file = new File(dest_dir, new_file_name);

                // Write another file with another name
                System.out.printf("A file called \"%s\" already exists! " +
                        "Using alternate name \"%s\"%n",
                        file_name,
                        new_file_name);

                img.save(new_file.getPath(), save_opts);
                file_name = new_file_name;
            }
        }

        return file_name;
    }

    private static boolean getWriteAlternateImage(IImage img, File file) {
        // An existing file is reused only when it loads and equals the image. A differing or
        // unreadable file leads to an alternate name instead of being overwritten.
        boolean write_alt_img = true;
        String file_path = file.getPath();
        IStreamSrc stream_src = FileSystem.INSTANCE.getStreamSrc(file_path, 3);

        try {
            IImage old_img = Image.load(file_path, stream_src);
            // makeHashable() is called before equals so the in-memory image can be compared with
            // the loaded one.
            if (!img.makeHashable().equals(old_img)) {
                write_alt_img = true;
            } else {
                // Images are equal
                write_alt_img = false;
                System.out.printf("Image \"%s\" already exists and is equal. Write skipped.%n",
                        file.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Write an alternate image if the original is not readable
            write_alt_img = true;
        }
        return write_alt_img;
    }

    /**
     * Get Thunderhead's deterministic file name from the Eltabex file name.
     * It is also applied to other files not included in the INI file.
     * <p>
     * The extension is removed, characters which are == ' ' or '.' are
     * replaced with '_', and the name is truncated to
     * <code>max_name_len</code> characters.</p>
     * @param name The name of the file. Can be the full path.
     * @return The name to use for the INI file
     */
    public static String getProperCHID(String name, int max_name_len) {
        if (name == null) {
            return null;
        }

        // Parse off just the name of the file
        name = name.trim();
        // Any directory part is stripped, so a full path gives just the base name.
        name = (new File(name)).getName();

        // Remove the file extension
        int last_dot_index = name.lastIndexOf('.');
        // Only the last extension is removed. For example "my.model v2.fds" becomes "my.model v2"
        // and then "my_model_v2".
        if (last_dot_index >= 0) {
            name = name.substring(0, last_dot_index);
        }

        // Replace dots and spaces with underscores
        name = name.replace('.', '_');
        name = name.replace(' ', '_');

        // Limit the maximum length of the file name
        if (name.length() > max_name_len) {
            name = name.substring(0, max_name_len);
        }

        return name;
    }

    /**
     * Get Thunderhead's deterministic title string from the Eltabex title
     * string.
     * <p>
     * The title is trimmed and truncated to <code>max_len</code>
     * characters.</p>
     * @param title The input title
     * @return The output title
     */
    public static String getProperTitle(String title, int max_len) {
        if (title == null) {
            return null;
        }

        // Process the title
        title = title.trim();

        // Limit the maximum length of the title
        if (title.length() > max_len) {
            title = title.substring(0, max_len);
        }

        return title;
    }

    /**
     * Provides an object for sane determination of various file names that export
     * may care about.
     * @param my_file The FDS file
     */
    public static class Filenames {
        /** Directory containing the FDS file */
        public final File dir;
        public final String ge1, fds, geom, ini, views, floors, chid;

        public Filenames(File my_file) {
            fds = my_file.getName();
            dir = my_file.getParentFile();
            // The CHID is capped at 30 characters, and every other derived file name is built from
            // it. Files of one FDS file therefore share one stem, and FDS files whose first 30
            // cleaned characters match will collide.
            chid = FDSRenderer.getProperCHID(fds, 30);
            ge1 = chid + ".ge1";
            geom = chid + ".pyrogeom";
            ini = chid + ".ini";
            views = chid + '.' + "views";
            floors = chid + '.' + "pyrofloors";
        }
    }
}
