package eltabex.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.FDSVersion;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.Version;
import eltabex.domain.Grid;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.Vent;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.fds.EnabledFilter;
import eltabex.mv.displays.ClippingManager;
import eltabex.mv.displays.GridDisplay;
import eltabex.unitsystem.SIUS;

import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IFace;
import thunderheadeng.geometry.objs.IPolygon;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.Triangle;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.util.Filters;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.theTimer;
import thunderheadeng.util.theUtil;

/**
 * Writer for the Smokeview (.ge1) geometry format.
 */
public class GE1File {

    /**
     * Write the model's geometry to a .ge1 file for use in Smokeview
     *
     * @param filename   path to GE1 file
     * @param model      model to be exported
     * @param surfImages Mapping of each IImage referenced in Model to a simulation-friendly name
     * @return true if the file was written successfully
     * @throws IOException if any problems arise with the written file
     */
    public static boolean writeFile(final String filename, final PyroMod model, final Map<IImage, String> surfImages)
            throws IOException
    {
        // Uses the FDS_DESIGN version, which selects the colour layout in writeAppearances.
        return writeFile(filename, model, Version.FDS_DESIGN, surfImages);
    }

    /**
     * Write the model's geometry to a .ge1 file for use in Smokeview
     * <p>
     * The layout of the appearance colors depends on the FDS version
     *
     * @param filename    path to GE1 file
     * @param model       model to be exported
     * @param fdsVersion  the necessary version of the GE1 format
     * @param texturePool Mapping of each IImage referenced in Model to a simulation-friendly name
     * @return true if the file was written successfully
     * @throws IOException if any problems arise with the written file
     */
    public static boolean writeFile(final String filename, final PyroMod model, final FDSVersion fdsVersion,
                                    final Map<IImage, String> texturePool) throws IOException {
        System.out.println("Writing GE1 File...");
        final theTimer timer = new theTimer();

        final List<PolyInfo> polys = new ArrayList<>();
        final List<Appearance> appearances = new ArrayList<>();
        // Appearances must be gathered first, because the face records refer to them by index.
        getPolys(model, appearances, polys);

        System.out.println(String.format("   %d polys", polys.size()));
        System.out.println(String.format("   %d appearances", appearances.size()));

        // The writer is not closed if a write throws before close is reached.
        final PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
        // Section order and the counts right after each header form the file layout: appearances,
        // then faces.
        writer.println("[APPEARANCE]");
        writer.println(appearances.size());
        writeAppearances(writer, appearances, fdsVersion, texturePool);

        writer.println("[FACES]");
        writer.println(polys.size());
        writePrims(writer, polys);
        // Closing also flushes the buffered output; the writer keeps any write error for checkError.
        writer.close();
        if (writer.checkError()) throw new IOException("Could not write " + filename);

        System.out.println("GE1 Written in " + formatDbl(timer.curr() * 1000) + " ms");
        return true;
    }

    /**
     * Get all the convex planar polygons in a model.
     * <p>
     * Also summarize all of the appearances used by the model.
     *
     * @param model        PyroMod to query nodes from
     * @param appearances produces the list of unique appearances used by the polygons
     * @param polys       the output of the method -- all polygons from the model
     */
    private static void getPolys(final PyroMod model, final List<Appearance> appearances,
                                 final List<PolyInfo> polys)
    {
        //Map of appearance --> index
        final Map<Appearance, Integer> activeAppsMap = new LinkedHashMap<>();

        //Predicate that rejects mirror, open and periodic surfaces
        final Predicate<Surface> rejectableFilter = Filters.reject(
                model.getSurfaceMgr().get(PredefSurf.MIRROR),
                model.getSurfaceMgr().get(PredefSurf.OPEN),
                model.getSurfaceMgr().get(PredefSurf.PERIODIC));

        // Only surface-bearing objects and generic geometry are painted; other obstruction kinds
        // are skipped.
        final Predicate<IModelObj> paintableFilter = obj -> (obj instanceof ISurfObj
                || obj instanceof GenericGeomSrc);

        //Method for adding paintables; the IntPredicate accepts faces by their face index
        final BiConsumer<DisplayGeom, IntPredicate> rasterizer = (geom, rejectFilter) -> {

            final IPropsSrc propsSrc = geom.props;
            final IGeomNode flatGeom = geom.node.flatten();
            final IElemSource oriented = flatGeom.getElements(Elements.ORIENT);
            final List<?> prims = GeomUtil.explode(flatGeom.getLocalGeom(), IPrimitive.class);

            // fx counts only face primitives, since the reject filter is indexed by face, while i
            // indexes every primitive for the props and orientation lookups.
            int fx = 0;
            for (int i = 0; i < prims.size(); i++) {
                final IPrimitive prim = (IPrimitive) prims.get(i);
                if (!(prim instanceof IFace)) {
                    continue;
                }

                // fx is advanced before the test, so a rejected face still uses up its index.
                if (!rejectFilter.test(fx++)) {
                    continue;
                }

                final IFace face = (IFace) prim;
                final IPrimProps props = propsSrc.get(i);

                final int appIx = getAppearance(props, activeAppsMap);
                final Consumer<IPolygon> adder;

                final Elements.Orient orient = (Elements.Orient) oriented.getPrimElement(i);
                // Faces that are not counter-clockwise are flipped so every written polygon winds
                // the same way.
                if (orient == Elements.Orient.CCW) {
                    adder = p -> polys.add(new PolyInfo(p, appIx));
                } else {
                    adder = p -> polys.add(new PolyInfo(p.flipOrient(), appIx));
                }

                for (final IPolygon p : eltabex.domain.GeomUtil.toPolys(face, 0.1, false)) {
                    // Polygons with holes or more than four points are split into triangles, since
                    // the face writer only emits triangles and quads.
                    if (p.getNumLoops() > 1 || p.getNumPoints(0) > 4) {
                        final Mesh mesh = p.triangulate(0.1);
                        int k = 0;
                        // Mesh indices come in triples, one triangle each; 6 indices give 2
                        // triangles.
                        while (k < mesh.indices.length) {
                            final Point3d a = mesh.vertices[mesh.indices[k++]];
                            final Point3d b = mesh.vertices[mesh.indices[k++]];
                            final Point3d c = mesh.vertices[mesh.indices[k++]];
                            adder.accept(new Triangle(a, b, c));
                        }
                    } else {
                        adder.accept(p);
                    }
                }
            }
        };

        final Collection<Grid> grids = model.getGridManager().flatten(new EnabledFilter());
        // Mesh boundaries are drawn only when the preference is on and the default surface is not
        // mirror, open or periodic.
        if (PyroPrefs.getBoolean(PyroPrefs.RESULTS_MESHBOUNDS)) {
            final Surface defaultSurf = model.getSimParams().getMisc().getSurfDefault();
            if (rejectableFilter.test(defaultSurf)) {
                final GridMergeUtil.MergeResult merged = GridMergeUtil.mergeGrids(grids,
                        model.getObstructions().flatten(Vent.class));
                for (final Map.Entry<Grid, GridMergeUtil.BoundaryInfo> entry : merged.faces.entrySet()) {
                    final Grid g = entry.getKey();
                    if (!g.isVisible()) continue;
                    final Point3d gridCenter = g.getBounds().getCenter();
                    for (final Face faceGeom : entry.getValue().faces) {
                        // Faces whose plane is negative at the grid centre are flipped so all
                        // boundary faces keep one orientation relative to their grid.
                        if (faceGeom.plane.dot(gridCenter) < 0) {
                            faceGeom.flipOrient();
                        }
                    }

                    final IGeomNode surfaceGeom = GridDisplay.generateDisplayData(
                            entry.getValue().faces, Collections.emptyList(), defaultSurf).getGeom(false);
                    final IPrimProps.Face props = new IPrimProps.Face(defaultSurf.getColor(),
                            defaultSurf.getAppearance() == null ? null : defaultSurf, IPrimProps.ONE_SIDED);

                    // Every boundary face is kept, so the filter accepts all indices.
                    rasterizer.accept(new DisplayGeom(surfaceGeom, props), i -> true);
                }
            }
        }

        // One-element array so the anonymous class below can set the merge result lazily; the
        // merge runs at most once, on first request.
        final GridMergeUtil.MergeResult[] mergedPaintables = new GridMergeUtil.MergeResult[1];
        final IPyroDisplayProps displayProps = new IPyroDisplayProps() {
            @Override
            public double getFaceError() {
                return 0.1;
            }

            @Override
            public double getCurveError() {
                return 0.1;
            }

            @Override
            public Predicate<IHole> getHoleFilter() {
                return Predicates.alwaysTrue();
            }

            @Override
            public GridMergeUtil.MergeResult getMergedMeshes() {
                if (mergedPaintables[0] == null) {
                    mergedPaintables[0] = GridMergeUtil.mergeGrids(grids, Collections.emptyList());
                }
                return mergedPaintables[0];
            }

            @Override
            public boolean getVentOrientVisible() {
                return false;
            }

            @Override
            public FDSRasterization getRasterizer() {
                return null;
            }

            @Override
            public ClippingManager getClippingManager() {
                return null;
            }
        };

        // Reused for every object and cleared each pass; bit fx is set when face fx has a rejected
        // surface.
        final BitSet rejectables = new BitSet();
        for (final IModelObj modelObj : model.getObstructions().flatten(paintableFilter)) {
            rejectables.clear();
            if (modelObj.isEnabled() && modelObj.isVisible()) {
                if (modelObj instanceof ISurfObj) {
                    final ISurfObj surfObj = (ISurfObj) modelObj;
                    final int numFaces = surfObj.getNumFaces();
                    final Surface[] surfaces = surfObj.getSurfaces();
                    for (int fx = 0; fx < numFaces; fx++) {
                        // A single surface array entry applies to all faces; otherwise there is
                        // one surface per face.
                        if (!rejectableFilter.test(surfaces.length == 1 ? surfaces[0] : surfaces[fx])) {
                            rejectables.set(fx);
                        }
                    }
                    // An object with every face rejected is skipped entirely.
                    if (rejectables.cardinality() == numFaces) {
                        continue;
                    }
                }

                rasterizer.accept(modelObj.getDisplayGeom(displayProps), i -> !rejectables.get(i));
            }
        }

        // The LinkedHashMap keeps insertion order, so list position matches the indices given out
        // by getAppearance.
        appearances.addAll(activeAppsMap.keySet());
    }

    /**
     * Write the appearance records to a Smokeview GE1 file
     *
     * @param writer       PrintWriter instance
     * @param appearances  list of Appearances (unique appearance parameters)
     * @param fdsVersion   version of GE1 format to write to
     * @param surfPool Map for preserving a surface image's simulation filename
     */
    private static void writeAppearances(final PrintWriter writer, final Collection<Appearance> appearances,
                                         final FDSVersion fdsVersion, final Map<IImage, String> surfPool)
    {
        final float[] buf = new float[3];
        final Iterator<Appearance> appIx = appearances.iterator();

        // The loop counter is written as the record number and matches the index the faces use.
        for (int i = 0; i < appearances.size(); i++) {
            //Write the appearance and texture name
            final Appearance app = appIx.next();
            final Color c = app.d_color;
            final IImage surf = app.d_surf;
            writer.println(app.toString());
            String name = "";
            if (surf != null) {
                // An image missing from the pool falls back to its file's base name; no image
                // gives an empty name line.
                name = surfPool.get(surf); //Texture pool will assign a simulation-friendly name to the image file
                if (name == null) {
                    //If the image isn't in the texture pool then just use its name
                    name = new File(surf.getFilename()).getName();
                }
            }

            writer.print(i);
            writer.print(' ');

            // Before FDS 6 colour channels are floats in 0..1; from 6 on they are integers in
            // 0..255, e.g. 128 instead of 0.501961.
            if (fdsVersion.major < 6) {
                //Colors as floats [0..1]
                c.getColorComponents(buf);
                writer.printf(formatFloat(buf[0]) + " " + formatFloat(buf[1]) + " " + formatFloat(buf[2]));
            } else {
                //Colors as bytes [0..255]
                writer.printf("%d %d %d", c.getRed(), c.getGreen(), c.getBlue());
            }

            writer.printf(" " + formatDbl(app.d_width) + ", " + formatDbl(app.d_height));
            writer.print(" ");
            // Alpha is always a 0..1 float, e.g. 255 becomes 1.000000.
            writer.print(formatFloat(c.getAlpha() / 255f));
            writer.print(" ");
            writer.print(formatFloat(0));
            writer.print(" 0 0 0");
            writer.print(" ");
            writer.print(app.d_oneSided ? 1 : 0);
            writer.println();
            writer.println(name);
        }
    }

    /**
     * All the convex planes in the model are written as triangles and quads
     *
     * @param writer    PrintWriter instance
     * @param polys   List of IPolygon to be written
     */
    private static void writePrims(final PrintWriter writer, final List<PolyInfo> polys) {
        for (int i = 0; i < polys.size(); i++) {
            final PolyInfo p = polys.get(i);
            // Only the outer loop is read; getPolys ensures each polygon is a single-loop triangle
            // or quad.
            final int numSides = p.poly.getNumPoints(0);
            if (numSides == 3) {
                // A triangle is written as a quad by repeating its third point, so every face
                // record has four points.
                writeQuad(writer, p.appearanceIx, p.poly.getPoint(0, 0), p.poly.getPoint(0, 1),
                        p.poly.getPoint(0, 2), p.poly.getPoint(0, 2));
            } else if (numSides == 4) {
                writeQuad(writer, p.appearanceIx, p.poly.getPoint(0, 0), p.poly.getPoint(0, 1),
                        p.poly.getPoint(0, 2), p.poly.getPoint(0, 3));
            }
        }
    }

    private static void writeQuad(final PrintWriter writer, final int appearance, final Point3d a, final Point3d b,
                                  final Point3d c, final Point3d d)
    {
        writePoint(writer, a);
        writePoint(writer, b);
        writePoint(writer, c);
        writePoint(writer, d);
        // Each face record ends with its appearance index.
        writer.println(appearance);
    }

    private static void writePoint(final PrintWriter writer, final Point3d pt) {
        writer.print(formatFloat((float) pt.x));
        writer.print(" ");
        writer.print(formatFloat((float) pt.y));
        writer.print(" ");
        writer.print(formatFloat((float) pt.z));
        writer.print(" ");
    }

    /**
     * Get the appearance index for a geometry node.  If no appearance is registered for the node then one is created
     * and recorded
     *
     * @param props how the primitives will appear
     * @param strToAp map of known appearances to their index
     * @return index of the node's appearance
     */

    private static int getAppearance(final IPrimProps props, final Map<Appearance, Integer> strToAp) {
        //Unpack the texture and its size from the surface's material
        final Surface surf = (Surface) props.getMaterial();
        IImage surface = null;
        double width = 0;
        double height = 0;
        if (surf != null && surf.getAppearance() != null) {
            final Material app = surf.getAppearance();
            final Texture tx = app.getAttributes().getTexture(MatChannel.DIFFUSE);
            if (tx != null) {
                final Unit iUnits = SIUS.getInstance().getLengthUnit();
                surface = tx.image;
                width = app.getWidth().getValue(iUnits);
                height = app.getHeight().getValue(iUnits);
            }
        }

        // Equal appearances map to one index; a new one takes the next index, i.e. the map's size.
        final Appearance a = new Appearance(getColor(props), surface, width, height, props.testOptions(IPrimProps.ONE_SIDED));
        Integer idx = strToAp.get(a);
        if (idx == null) {
            idx = strToAp.size();
            strToAp.put(a, idx);
        }

        return idx;
    }

    private static Color getColor(final IPrimProps props) {
        // A textured or absent material keeps the props colour; an untextured material's diffuse
        // colour with opacity wins.
        if (props.getMaterial() == null || props.getMaterial().getAttributes().getTexture(MatChannel.DIFFUSE) != null) {
            //No Material, or a textured one: use the color from the props
            assert props.getColor() != null;
            return props.getColor();
        } else {
            //Material exists and has no texture -- diffuse color takes precedence
            final Color diffuseColor = props.getMaterial().getAttributes().getDiffuseColorWithOpacity();
            assert diffuseColor != null;
            return diffuseColor;
        }
    }

    private static String formatFloat(final float value) {
        // Locale.US keeps the decimal point a dot whatever the default locale; %f gives six
        // decimals, e.g. 0.5 becomes 0.500000.
        return String.format(Locale.US, "%f", value);
    }

    private static String formatDbl(final double value) {
        return String.format(Locale.US, "%f", value);
    }

    //Helper class which summarizes the renderable appearance of a node
    private static class Appearance {
        public final Color d_color;
        public final IImage d_surf; //May be null
        public final double d_width;
        public final double d_height;
        public final boolean d_oneSided;


        public Appearance(final Color color, final IImage surf, final double width, final double height,
                          final  boolean oneSided) {
            d_surf = surf;
            d_width = width;
            d_height = height;
            d_color = color;
            d_oneSided = oneSided;
        }

        @Override
        public int hashCode() {
            // The image is compared through its makeHashable form, matching pseudoEquals, so equal
            // appearances hash alike.
            return 0x223fa3b ^ (d_surf != null ? d_surf.makeHashable().hashCode() : 0) +
                    theUtil.hashCode(d_width) + theUtil.hashCode(d_height) +
                    theUtil.hashCode(d_color) + theUtil.hashCode(d_oneSided);
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof Appearance)) {
                return false;
            }

            final Appearance a = (Appearance) o;
            return d_width == a.d_width && d_height == a.d_height && theUtil.equal(a.d_color, d_color) &&
                    pseudoEquals(a.d_surf, d_surf) && d_oneSided == a.d_oneSided;
        }

        private static boolean pseudoEquals(final IImage l, final IImage r)  {
            if (l == null) {
                return r == null;
            } else if(r == null) {
                return false;
            }

            // The left image's hashable form is compared with the other image as given.
            return l.makeHashable().equals(r);
        }

        @Override
        public String toString() {
            final String textureString = (d_surf != null ? d_surf.getFilename() : "");
            final String colorString = (d_color != null ?
                            String.format("r=%d,g=%d,b=%d,a=%d",
                            d_color.getRed(),
                            d_color.getGreen(),
                            d_color.getBlue(),
                            d_color.getAlpha()) :
                            "");

            return String.format("Appearance[%s,%s,%b]", textureString, colorString, d_oneSided);
        }
    }

    private static class PolyInfo {
        public final IPolygon poly;
        public final int appearanceIx;

        public PolyInfo(final IPolygon poly, final int appearance) {
            this.poly = poly;
            this.appearanceIx = appearance;
        }
    }
}
