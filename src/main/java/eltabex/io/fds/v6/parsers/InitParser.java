/*
 * Turns INIT records into initial conditions. A record can yield a region with density,
 * temperature or species fractions, a particle cloud for PART_ID, or both. process picks the
 * branches from the fields present and applies custom FDS properties to the result. For
 * periodically inserted clouds, it also marks DEVC_ID or CTRL_ID for retrieval. A cloud is placed
 * at a point, along a row of offset points or in an XB box. Without any location,
 * FillGridsWithPartsTask spreads it over all grids. A record that yields nothing is warned about
 * and returns false.
 */
package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.PartCloud.ConstDropletCount;
import eltabex.domain.geom.PartCloud.IDropletCount;
import eltabex.domain.geom.PartCloud.IInsertion;
import eltabex.domain.geom.PartCloud.InsertOnce;
import eltabex.domain.geom.PartCloud.InsertPeriodically;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.FillGridsWithPartsTask;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Pair;

public class InitParser extends AFDSObjParser {

    /**
     * Passed to markSingleInputForRetrieval for clouds with periodic insertion.
     */
    private final PinConnParser d_pinConns;

    public InitParser(FDS6ParsingInfo parsingInfo, PinConnParser pinConns) {
        super(parsingInfo);
        d_pinConns = pinConns;
    }

    @Override
    public void getRecordTypes(Set<String> records) {
        records.add("INIT");
    }

    @Override
    public void getUnsupportedFields(String type, Map<String, String> fields) {
        // These INIT fields are reported with the marker "UNSUPPORTED".
        fields.put("DIAMETER", "UNSUPPORTED");
        fields.put("HEIGHT", "UNSUPPORTED");
        fields.put("HRRPUV", "UNSUPPORTED");
        fields.put("PARTICLE_WEIGHT_FACTOR", "UNSUPPORTED");
        fields.put("RADIUS", "UNSUPPORTED");
        fields.put("SHAPE", "UNSUPPORTED");
        fields.put("UVW", "UNSUPPORTED");
    }

    @Override
    protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        UnitDouble density = record.getUnitDouble("DENSITY");
        UnitDouble temperature = record.getUnitDouble("TEMPERATURE");
        // Either fraction field alone is enough to create a region, even without DENSITY or
        // TEMPERATURE.
        boolean hasFractions = record.contains("MASS_FRACTION") || record.contains("VOLUME_FRACTION");

        String partId = record.getString("PART_ID");


        List<IPyroObject> objs = new ArrayList<>();
        // Both branches can run, so one record with TEMPERATURE and PART_ID yields a region and a
        // cloud.
        if (density != null || temperature != null || hasFractions) {
            objs.addAll(processAsInitRegion(record));
        }

        if (partId != null) {
            objs.addAll(processAsPartCloud(record));
        }


        // Both branches can come back empty, for example when PART_ID names an unknown particle
        // and no region field is set.
        if (objs.isEmpty()) {
            addWarning(record,
                    intl("Could not extract any data from INIT record."),
                    intl("Adding INIT record to <b>Additional Records</b>."));
            return false;
        }

        for (PartCloud pc : Hierarchy.flatten(objs, PartCloud.class)) {
            // Only clouds with periodic insertion get their DEVC_ID or CTRL_ID marked; clouds
            // inserted once skip it.
            if (pc.getInsertion() instanceof PartCloud.InsertPeriodically) {
                markSingleInputForRetrieval(record, pc, d_pinConns, "DEVC_ID", "CTRL_ID");
            }
        }

        for (ICustomFDSPropsContainer c : Hierarchy.flatten(objs, ICustomFDSPropsContainer.class)) {
            parseCustomFDSProps(c, record);
        }

        return true;
    }

    protected Collection<? extends IPyroObject> processAsInitRegion(FDSParseRecord record) throws FDSRecordFormatException {
        UnitDouble density = record.getUnitDouble("DENSITY");
        UnitDouble temperature = record.getUnitDouble("TEMPERATURE");
        List<String> specIds = record.getList("SPEC_ID", false);

        String id = record.getString("ID");

        // The name falls back from ID to the trimmed record comment, then to the localized "Init
        // Region".
        if (id == null || id.isEmpty()) {
            id = record.getComment().trim();
        }
        if (id == null || id.isEmpty()) {
            id = intl("Init Region");
        }

        AABoxGeom geom = parseXBGeom(record, "INIT", "XB", false);
        // Without XB the region covers the union of all grid bounds. For example, grids spanning x
        // in [0,1] and [1,3] give [0,3].
        if (geom == null) {
            // Without XB the region covers the bounds of all grids
            AABox box = new AABox();

            for (Grid grid : getParsingInfo().getContainer().getGridManager().flatten()) {
                box.add(grid.getBounds());
            }

            geom = new AABoxGeom(box);
        }

        InitRegion init = new InitRegion(id, geom);
        init.setDensity(density);
        init.setTemperature(temperature);

        List<UnitDouble> fractions = null;
        InitRegion.SpecFractionType fracType = null;

        if (record.contains("MASS_FRACTION")) {
            fractions = record.getList("MASS_FRACTION", false);
            fracType = InitRegion.SpecFractionType.MASS_FRACTION;
        }
        // When both fraction fields are present, VOLUME_FRACTION wins because it is checked
        // second.
        if (record.contains("VOLUME_FRACTION")) {
            fractions = record.getList("VOLUME_FRACTION", false);
            fracType = InitRegion.SpecFractionType.VOLUME_FRACTION;
        }

        if (fractions != null) {
            // Keeps the species in SPEC_ID order, keyed by object identity.
            Map<ExSpec, UnitDouble> exSpecUD = new LinkedIdentityHashMap<>(fractions.size());
            for (int i=0; i < fractions.size(); i++) {
                UnitDouble ud = fractions.get(i);
                // Fractions match SPEC_ID by position. Null or zero entries are skipped before any
                // species lookup, so they need no matching species.
                if (ud != null && ud.getValueNoUnit() != 0) {
                    ExSpec spec = getContainer().getExSpecList().get(specIds.get(i));
                    // The warning uses the 1-based position; an unknown third species reports
                    // "Species 3".
                    if (spec == null) {
                        addWarning(record,
                                String.format(intl("Species %d could not be found."), i+1),
                                String.format(intl("Ignoring species %d."), i+1));
                    } else {
                        exSpecUD.put(spec, ud);
                    }
                }
            }

            init.setExtraSpecies(exSpecUD, fracType);
        }

        // applyMult expands the region by MULT_ID. The objects it returns are added with the
        // string it returns and passed back to process.
        Pair<String, List<? extends IPyroObject>> cinfo = applyMult(record, "MULT_ID", init);
        addObjects(cinfo.v1, cinfo.v2);

        return cinfo.v2;
    }

    protected Collection<? extends IPyroObject> processAsPartCloud(FDSParseRecord record) throws FDSRecordFormatException {
        String partId = record.getString("PART_ID");
        Particle part = findParticle(record, partId);
        if (part == null) {
            return Collections.emptyList();
        }

        // A null count means neither N_PARTICLES nor N_PARTICLES_PER_CELL is nonzero, and the
        // cloud is dropped with a warning.
        IDropletCount count = parseParticleCount(record);
        if (count == null) {
            addWarning(record,
                    intl("No particle count is specified."),
                    intl("Ignoring INIT particles."));

            return Collections.emptyList();
        }

        String id = record.getString("ID");

        // The name falls back from ID to the trimmed record comment, then to the particle ID.
        if (id == null || id.isEmpty()) {
            id = record.getComment().trim();
        }
        if (id == null || id.isEmpty()) {
            id = partId;
        }

        IGeom geom = parseParticleGeom(record);
        IInsertion insertion = parseInsertion(record, geom);
        List<Pair<IGeom, IDropletCount>> transforms = parseParticleTransform(record, geom, count);

        // parseParticleTransform returns an empty list only when geom is null, that is, when
        // neither XYZ nor XB is given.
        if (!transforms.isEmpty()) {
            List<PartCloud> list = new ArrayList<>();
            for (Pair<IGeom, IDropletCount> transform : transforms) {
                PartCloud cloud = new PartCloud(id, part, transform.v1);
                cloud.setInsertion(insertion);
                cloud.setInitDrops(transform.v2);

                // Each placement is expanded by MULT_ID separately.
                Pair<String, List<? extends IPyroObject>> cinfo = applyMult(record, "MULT_ID", cloud);
                addObjects(cinfo.v1, cinfo.v2);
                list.addAll((Collection<PartCloud>) (List) cinfo.v2);
            }

            return list;
        } else {
            // No location given: fill all grids with the particles
            FillGridsWithPartsTask task = new FillGridsWithPartsTask(
                    getContainer(),
                    id,
                    getContainer().getGridManager().flatten(),
                    part,
                    count,
                    insertion,
                    false);

            // The task runs here at once. Its objects are flagged as added rather than passed to
            // addObjects.
            task.run();

            Collection<? extends IPyroObject> objs = task.getAddedObjects();
            flagObjectsAdded(objs);
            return objs;
        }
    }

    private IDropletCount parseParticleCount(FDSParseRecord record) throws FDSRecordFormatException {
        // When both counts are nonzero a warning is issued, and the branch below then uses
        // N_PARTICLES.
        if (record.contains("N_PARTICLES") && record.getInteger("N_PARTICLES", true) != 0 &&
                record.contains("N_PARTICLES_PER_CELL") && record.getInteger("N_PARTICLES_PER_CELL", true) != 0) {
            addWarning(record,
                    String.format(intl("Only %1$s or %2$s should be specified"), "N_PARTICLES", "N_PARTICLES_PER_CELL"),
                    String.format(intl("Ignoring %s"), "N_PARTICLES_PER_CELL"));

        }

        // A zero value counts as unset here, so N_PARTICLES=0 falls through to the per-cell count.
        if (record.getInteger("N_PARTICLES", true) != 0) {
            return new ConstDropletCount(record.getInteger("N_PARTICLES", true));
        } else if (record.getInteger("N_PARTICLES_PER_CELL", true) != 0) {
            boolean cellCentered = record.getBoolean("CELL_CENTERED", true);
            return new PartCloud.PerCellCount(record.getInteger("N_PARTICLES_PER_CELL", true), cellCentered);
        }

        return null;
    }

    protected Particle findParticle(FDSParseRecord record, String partId) {
        if (partId == null) {
            addWarning(record,
                    intl("Missing PART_ID for INIT particles."),
                    intl("Ignoring INIT particles."));

            return null;
        }

        Particle part = findObject(Particle.class, partId);
        if (part == null) {
            addWarning(record,
                    String.format(intl("Could not find particle, %s, for INIT particles."), partId),
                    intl("Ignoring INIT particles."));

            return null;
        }

        return part;
    }

    protected IInsertion parseInsertion(FDSParseRecord record, IGeom geom) {
        if (record.contains("MASS_PER_VOLUME") && geom instanceof Point) {
            addWarning(record,
                    String.format(intl("%s cannot be used when there is no volume."), "MASS_PER_VOLUME"),
                String.format(intl("Ignoring %s"), "MASS_PER_VOLUME"));
        }
        // The second argument is true only when DT_INSERT is absent; that case always leads to a
        // one-time insertion. When DT_INSERT is present and MASS_PER_VOLUME is absent, the result
        // is null and the periodic branch is taken.
        UnitDouble massPerVol = record.getUnitDouble("MASS_PER_VOLUME", !record.contains("DT_INSERT"));

        if (massPerVol != null) {
            return new InsertOnce(massPerVol);
        } else {
            UnitDouble dtInsert = record.getUnitDouble("DT_INSERT");
            // DT_INSERT is expected to be set here, since its absence leads to the InsertOnce
            // branch.
            assert dtInsert != null;
            UnitDouble massPerTime = record.getUnitDouble("MASS_PER_TIME", true);

            return new InsertPeriodically(dtInsert, massPerTime);
        }
    }

    protected IGeom parseParticleGeom(FDSParseRecord record) throws FDSRecordFormatException {
        if (record.contains("XB") && record.contains("XYZ")) {
            addWarning(record,
                    String.format(intl("Only %1$s or %2$s should be specified."), "XB", "XYZ"),
                    String.format(intl("Ignoring %s."), "XB"));
        }

        // XYZ takes precedence over XB, matching the warning above.
        if (record.contains("XYZ")) {
            UnitPoint3D loc = parseLoc(record, "INIT", "XYZ", true);
            return new Point(loc.getPoint3dValue(Geometry.LU));
        } else if (record.contains("XB")) {
            return parseXBGeom(record, record.getType(), "XB", true);
        }

        // Null means no location, which later makes processAsPartCloud fill all grids.
        return null;
    }

    /**
     * @return List of pairs of geometry with the number of drops to be placed there
     */
    protected List<Pair<IGeom, IDropletCount>> parseParticleTransform(FDSParseRecord record, IGeom geom, IDropletCount count) throws FDSRecordFormatException {
        if (geom instanceof Point) {
            Point pt = (Point)geom;
            List<Pair<IGeom, IDropletCount>> pts = new ArrayList<>();

            // The drop count for a point location; for a ConstDropletCount this is N_PARTICLES.
            int n = count.getNumDrops(null);
            double dx = record.getUnitDouble("DX", true).get(Geometry.LU);
            double dy = record.getUnitDouble("DY", true).get(Geometry.LU);
            double dz = record.getUnitDouble("DZ", true).get(Geometry.LU);

            // Offsets spread the drops along a row, one per point. For example, XYZ (0,0,0),
            // N_PARTICLES 3 and DX 0.5 give points at x = 0, 0.5 and 1.0.
            if (n > 1 && (dx != 0 || dy != 0 || dz != 0)) {
                for (int i=0 ; i < n; i++) {
                    Point3d np = new Point3d(pt.loc.x + dx*i, pt.loc.y + dy*i, pt.loc.z + dz*i);

                    pts.add(new Pair<>(new Point(np), new ConstDropletCount(1)));
                }
            } else {
                // With a single drop or all offsets zero, the whole count stays at the one point.
                pts.add(new Pair<IGeom, IDropletCount>(geom, count));
            }

            return pts;
        } else if (geom != null) {
            // Offsets only apply to point locations; with an XB box they are ignored after the
            // warning.
            if (record.contains("DX") || record.contains("DY") || record.contains("DZ")) {
                addWarning(record,
                        String.format(intl("%1$s, %2$s, and %3$s may only be specified with %4$s."), "DX", "DY", "DZ", "XYZ"),
                        intl("Ignoring offset parameters."));
            }

            return Arrays.<Pair<IGeom, IDropletCount>>asList(new Pair<IGeom, IDropletCount>(geom, count));
        }

        return Collections.emptyList();
    }
}
