package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.geom.IPyroDisplayProps;
import eltabex.geom.TexCoordGenerator;

import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.ElementUniform;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.util.CachedSupplier;
import thunderheadeng.util.Pair;

/** Utility functions.
 */
public class FDSUtil {

    /** Rasterizes the specified object, returning a display thing. */
    public static DisplayGeom getRastDisplay(IPyroDisplayProps display, FDSObject obj, TexOrigin texOrigin) {
        if (display == null || display.getRasterizer() == null ||
                !display.getRasterizer().shouldRasterize(obj))
            return null;
        else {
            FDSObjectRasterization rast = display.getRasterizer().rasterize(obj);
            // A rasterizer that declined to produce output still yields an empty display rather
            // than null, so callers can tell "not rasterized" (null) from "nothing to show".
            if (rast == null)
                return DisplayGeom.EMPTY;
            // One entry per (geometry, face props) pair; the list below is sized to match so it
            // never regrows.
            final int numObjs = rast.geoms.length;

            List<IGeom> objs = new ArrayList<>(numObjs);
            PropsBuilder props = new PropsBuilder();

            for (Pair<? extends IGeom, FaceProps[]> p : rast.geoms) {
                objs.add(p.v1);
                // A single FaceProps applies to every prim of the geometry, so it is added once
                // with the prim count; otherwise each FaceProps is added once, one per face, in
                // order.
                if (p.v2.length == 1)
                    props.add(rast.fragGen.generateDisplayProps(p.v2[0]), p.v1.getNumPrims(1));
                else {
                    for (FaceProps fp : p.v2) {
                        props.add(rast.fragGen.generateDisplayProps(fp));
                    }
                }
            }

            // Props must be finalized only after every geometry has been added, since the order of
            // adds matches the order of geometries in the group.
            IPropsSrc pSrc = props.finalizeProps();

            // make tex coords
            IGeomNode geomNode = GeomNodeUtil.newNode(new GeomGroup(objs));
            // UV elements are generated over the whole grouped node, so texture coordinates follow
            // the chosen origin across all rasterized pieces.
            geomNode = geomNode.initUVElements(TexCoordGenerator.newGenerator(geomNode,
                    texOrigin));

            return new DisplayGeom(geomNode, pSrc);
        }
    }

    /** If parameter color is null, and surf is not null, then returns surface color;
     *  otherwise returns param color.
     */
    public static Color resolveObstPropColor(Color c, Surface surf) {
        return c == null && surf != null ? surf.getColor() : c;
    }

    /** Creates the default props for an object with the params obj color, obj surface,
     *  and prim count.
     */
    public static IPrimProps.Face newObstFaceProps(Color objColor, Surface objSurf, int primCount) {
        assert objColor != null || objSurf != null;

        objColor = resolveObstPropColor(objColor, objSurf);
        // A surface without an appearance is dropped, leaving the color alone to describe the
        // face.
        objSurf = objSurf != null && objSurf.getAppearance() != null ? objSurf : null;

        // Still holds after resolving: if only a surface was given, its color fills in the missing
        // color.
        assert objColor != null || objSurf != null;

        return new IPrimProps.Face(objColor, objSurf, primCount);
    }

    /** Tests if the specified texture mapper is a default-constructed one. */
    public static boolean isDefaultTexMapper(IElemSource<Point2d> tcs) {
        // Also treats a uniform source whose single prim source is NO_UV as default, so both forms
        // are replaced later.
        return tcs == Elements.NO_UV || tcs instanceof ElementUniform &&
                tcs.getPrimSource(0) == Elements.NO_UV;
    }

    /** Texture map information holder for default-constructed objects. */
    public static IElemSource<Point2d> getDefaultTexMapper() {
        return Elements.NO_UV;
    }

    /** Texture map information holder for default-constructed object groups. */
    public static Map<String, IElemSource<Point2d>> getDefaultTexMapperSets() {
        return Collections.emptyMap();
    }

    /** Generates a usable texture mapper for the specified geometry. */
    public static IElemSource<Point2d> getUsableTexMapperPrim(IGeomNode geom, TexOrigin origin) {
        return TexCoordGenerator.newGenerator(geom, origin);
    }

    /** Finalizes UV coordinates for the specified structure.
     *  All unspecified texture mappers will be replaced with a usable one.
     *  @param geom the geometry node
     *  @param origin specifies whether to compute usable texture mappers in object or world space.
     */
    public static IGeomNode finalizeUVElements(IGeomNode geom, TexOrigin origin) {
        // The generator is built lazily and at most once, and only if some element actually lacks
        // UVs.
        CachedSupplier<IElemSource<Point2d>> defTexMapper = new CachedSupplier<>(() -> getUsableTexMapperPrim(geom, origin));
        return geom.applyUVElements((g, p, uv) -> {
            // Identity comparison: only the shared NO_UV instance counts as unspecified.
            if (uv == Elements.NO_UV)
                return defTexMapper.get();
            else
                return uv;
        }).applyDefaultUVElements(defTexMapper);
    }

}
