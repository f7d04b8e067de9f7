/*
 * Turns GEOM records into geometry nodes and, unless they are components only, into obstructions.
 * process builds a triangle mesh from VERTS and FACES, with one surface per face. It gathers the
 * nodes named in GEOM_IDS from records handled earlier, and wraps the mesh and those components
 * under a transform read by parseTransform. The resulting node and its surfaces are stored in
 * d_components under the record's ID. Because of this, a record can only use components whose
 * records were processed before it.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.SolidGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

public class GeomParser extends AFDSObjParser {
    /**
     * Holds each processed GEOM ID with its node and surface array, for lookup through GEOM_IDS. A
     * repeated ID replaces the earlier entry.
     */
    private final Map<String, Pair<IGeomNode, Surface[]>> d_components = new HashMap<>();

    public GeomParser(FDS6ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    @Override
    public void getRecordTypes(Set<String> records) {
        records.add("GEOM");
    }

    /**
     * GEOM reports no fields as unsupported.
     */
    @Override
    public void getUnsupportedFields(String type, Map<String, String> fields) {
    }

    @Override
    protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        String id = record.getString("ID");

        if (id == null) {
            // Unnamed records all share this key, so each one replaces the previous unnamed entry
            // in d_components.
            id = "Geom";
        }

        // These stay empty when either FACES or VERTS is empty, so a record with only GEOM_IDS
        // becomes a pure grouping node.
        IGeom geom = EmptyGeom.INSTANCE;
        Surface[] surfs = new Surface[0];

        List<Integer> faces = record.getList("FACES", true);
        List<Double> verts = record.getList("VERTS", true);

        if (!faces.isEmpty() && !verts.isEmpty()) {
            List<String> surfaceNames = record.getList("SURF_ID", true);
            Predicate filter = Obstruction.getSurfaceFilter();
            // Surfaces keep SURF_ID order, so the 1-based surface index in each face can address
            // them.
            List<Surface> surfaces = new ArrayList<>(surfaceNames.size());
            for (String surfaceName : surfaceNames) {
                surfaces.add(getSurfaceSafe(record, surfaceName, filter));
            }


            // Vertices come as flat x,y,z triples, e.g. 9 values give 3 points; trailing values
            // short of a full triple are ignored.
            Point3d[] ptArr = new Point3d[verts.size()/3];
            int j = 0;
            // The i + 2 bound stops before a partial triple; for example, 10 values still give 3
            // points.
            for (int i = 0; i + 2 < verts.size(); ) {
                ptArr[j++] = new Point3d(verts.get(i++), verts.get(i++), verts.get(i++));
            }

            // Each face is three 1-based vertex indices followed by a 1-based surface index (0 = default)
            surfs = new Surface[faces.size() / 4];
            // Each face takes three slots, so 8 FACES values give 2 faces, 2 surfaces and 6
            // indices.
            int[] triangles = new int[surfs.length*3];

            int t = 0;
            int k = 0;
            for (int i = 0; i < faces.size(); ) {
                // Subtracting 1 turns the 1-based vertex numbers into indices into ptArr.
                triangles[t++] = faces.get(i++) - 1;
                triangles[t++] = faces.get(i++) - 1;
                triangles[t++] = faces.get(i++) - 1;

                int surfInd = faces.get(i++);

                // A surface index of 2 picks surfaces.get(1), the second SURF_ID.
                surfs[k++] = surfInd == 0 ? getDefaultMat() : surfaces.get(surfInd - 1);
            }


            geom = new SolidGeom(new Mesh(ptArr, triangles, (byte) 2));
        }

        List<String> geomIds = record.getList("GEOM_IDS", true);
        List<IGeomNode> components = Collections.emptyList();


        if (!geomIds.isEmpty()) {
            components = new ArrayList<>(geomIds.size());

            // The record's own face surfaces come first, then each found component's surfaces are
            // appended in GEOM_IDS order.
            List<Surface> surfList = new ArrayList<>(Arrays.asList(surfs));
            for (String geomId : geomIds) {
                Pair<IGeomNode, Surface[]> cnode = d_components.get(geomId);
                if (cnode == null) {
                    // A GEOM_IDS entry with no stored component is skipped without any warning.
                    continue;
                }

                surfList.addAll(Arrays.asList(cnode.v2));
                components.add(cnode.v1);
            }

            surfs = theUtil.<Surface>toArray(surfList, Surface.class);

            ((ArrayList)components).trimToSize();
        }

        IGeomNode node = GeomNodeUtil.newNode(parseTransform(record), geom, Elements.NONE, components);
        // Stored before the COMPONENT_ONLY check, so component-only records stay available to
        // later GEOM_IDS references.
        d_components.put(id, new Pair<>(node, surfs));

        if (record.getBoolean("COMPONENT_ONLY", true)) {
            return true;
        }


        surfs = GeomUtil.optimize(surfs);
        Obstruction obstruction = new Obstruction(id, node, surfs);
        obstruction.setOptions(Obstruction.OPTION_WRITEGEOM, true);

        parseCustomFDSProps(obstruction, record);
        addObject(obstruction);
        return true;
    }

    /**
     * Reading the concatenation as function composition, a point is first shifted by -XYZ0 and
     * scaled. It is then rotated by AZIM about z, by ELEV about a horizontal axis, and by -GROTATE
     * about GAXIS. Finally it is shifted back by XYZ0 and moved by XYZ.
     */
    private static ITransform parseTransform(FDSParseRecord r) {
        // Lengths are converted to Geometry.LU and angles to Geometry.AU, whereas GAXIS and SCALE
        // are cast straight to double without unit conversion.
        Function<String, Vector3d> vectorGetter = (name) -> {
            FDSArray arr = r.getArray(name, true);
            return new Vector3d(((UnitDouble)arr.get(0)).get(Geometry.LU), ((UnitDouble)arr.get(1)).get(Geometry.LU), ((UnitDouble)arr.get(2)).get(Geometry.LU));
        };
        ToDoubleFunction<String> doubleGetter = (name) -> r.getUnitDouble(name, true).get(Geometry.AU);

        FDSArray scale = r.getArray("SCALE", true);
        FDSArray gaxisArr = r.getArray("GAXIS", true);
        Vector3d gaxis = new Vector3d((double) gaxisArr.get(0), (double) gaxisArr.get(1), (double) gaxisArr.get(2));
        if (Util3D.safeNormalize(gaxis, 0) == 0) {
            // TODO: If this ends up being the correct specification, throw the geometry away.
        }
        double groate = doubleGetter.applyAsDouble("GROTATE");
        Vector3d xyz = vectorGetter.apply("XYZ");
        double azim = doubleGetter.applyAsDouble("AZIM");
        double elev = doubleGetter.applyAsDouble("ELEV");
        Vector3d xyz0 = vectorGetter.apply("XYZ0");

        /*
        T =            T(XYZ) o T(XYZ0)
                     o R(gaxis, -groate)
                     o R(elev, azim)      o  R(z, azim)
                     o S(scale)
                     o T(-XYZ0)
         */

        ITransform T = TransformUtil.translate(xyz.x, xyz.y, xyz.z)
                .concatenate(TransformUtil.translate(xyz0.x, xyz0.y, xyz0.z))
                .concatenate(TransformUtil.rotate(gaxis.x, gaxis.y, gaxis.z, -groate))
                .concatenate(TransformUtil.rotate(Math.cos(azim), Math.sin(azim), 0, elev))
                .concatenate(TransformUtil.rotate(0, 0, 1, azim))
                .concatenate(TransformUtil.scale((double) scale.get(0), (double) scale.get(1), (double) scale.get(2)))
                .concatenate(TransformUtil.translate(-xyz0.x, -xyz0.y, -xyz0.z));
        return T;
    }
}
