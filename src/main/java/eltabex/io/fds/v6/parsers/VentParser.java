package eltabex.io.fds.v6.parsers;

import static eltabex.Intl.intl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;

/**
 * Reads VENT records: the plane (XB; MB, a face of each mesh; DB, a face of the domain; PBX,
 * PBY or PBZ, a plane across the domain), SURF_ID, the DEVC_ID or CTRL_ID input and MULT_ID
 * copies.
 */
public class VentParser extends AFDSObjParser {

	/** The fields that place a vent; exactly one is given. */
	private static final String[] PLACE_FIELDS = { "XB", "MB", "DB", "PBX", "PBY", "PBZ" };

	private final PinConnParser d_pinConns;

	/** specParser is unused: FDS 6 VENT records name no species by position. */
	public VentParser(FDS6ParsingInfo parsingInfo, PinConnParser pinConns, ExSpecParser specParser) {
		super(parsingInfo);
		d_pinConns = pinConns;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("VENT");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		List<AABoxGeom> planes = parsePlanes(rec);
		// Null means the warning has already been given.
		if (planes == null) return false;

		String surfName = rec.getString("SURF_ID");
		// With no SURF_ID the vent takes the default surface.
		Surface surf = surfName == null ? getDefaultMat() : getContainer().getSurfaceMgr().get(surfName);
		if (surf == null) {
			addWarning(rec, String.format(intl("Surface %s could not be found."), surfName),
				intl("Adding VENT record to <b>Additional Records</b>."));
			return false;
		}

		// All the planes share one name; MB gives one plane per mesh.
		String name = ObstParser.parseObjName(rec, intl("Vent"));
		List<Vent> vents = new ArrayList<>(planes.size());
		for (AABoxGeom plane : planes) vents.add(new Vent(name, plane, surf));
		ObstParser.addWithCopies(this, rec, vents, d_pinConns);
		return true;
	}

	/** The planes the record places the vent on, or null, with a warning, when it can't be placed. */
	private List<AABoxGeom> parsePlanes(FDSParseRecord rec) {
		List<String> given = new ArrayList<>();
		for (String f : PLACE_FIELDS) {
			if (rec.contains(f)) given.add(f);
		}
		String action = intl("Adding VENT record to <b>Additional Records</b>.");
		// Zero placing fields, or more than one, is declined, with a message naming which fields.
		if (given.size() != 1) {
			addWarning(rec, given.isEmpty() ? String.format(intl("%s record has no %s."), "VENT", String.join(", ", PLACE_FIELDS))
				: String.format(intl("Only one of %s should be specified."), String.join(", ", given)), action);
			return null;
		}
		String field = given.get(0);
		if (field.equals("XB")) {
			AABoxGeom xb = parseXBGeom(rec, "VENT", "XB", true);
			if (xb == null) return null;
			// Counts the axes of zero thickness. For example, XB=0,1,0,1,2,2 gives 1, a plane; a
			// line gives 2 and a box gives 0.
			int flat = (xb.min.x == xb.max.x ? 1 : 0) + (xb.min.y == xb.max.y ? 1 : 0) + (xb.min.z == xb.max.z ? 1 : 0);
			if (flat != 1) {
				addWarning(rec, intl("The VENT is not a plane."), action);
				return null;
			}
			return Collections.singletonList(xb);
		}

		List<Grid> grids = getContainer().getGridManager().flatten();
		// MB, DB and the PB fields are placed relative to the meshes, so at least one is needed.
		if (grids.isEmpty()) {
			addWarning(rec, String.format(intl("%s needs a mesh, and there is none."), field), action);
			return null;
		}
		AABox domain = new AABox();
		// The domain is the bounding box of all mesh bounds.
		for (Grid g : grids) domain.add(g.getBounds());

		List<AABoxGeom> out = new ArrayList<>();
		if (field.startsWith("PB")) {
			// 'X', 'Y' and 'Z' map to axes 0, 1 and 2.
			int axis = field.charAt(2) - 'X';
			// The plane spans the whole domain on the other two axes.
			double v = rec.getUnitDouble(field).getValue(Geometry.LU);
			double[] min = coords(domain.min), max = coords(domain.max);
			min[axis] = v;
			max[axis] = v;
			out.add(new AABoxGeom(point(min), point(max), 0));
		} else {
			// Trimmed and upper-cased, so " xmin" names the XMIN face.
			String side = rec.getString(field).trim().toUpperCase();
			if (field.equals("MB")) {
				for (Grid g : grids) out.add(face(g.getBounds(), side));
			} else {
				out.add(face(domain, side));
			}
			// One bad side name declines the record, even when several meshes are involved.
			if (out.contains(null)) {
				addWarning(rec, String.format(intl("%1$s='%2$s' names no boundary."), field, side), action);
				return null;
			}
		}
		return out;
	}

	/** The box's face on the side (XMIN, XMAX, YMIN, YMAX, ZMIN or ZMAX), or null for another name. */
	private static AABoxGeom face(AABox box, String side) {
		// A side must be four characters starting with X, Y or Z. For example, "ZMAX" gives axis 2
		// and end "MAX".
		int axis = side.length() == 4 ? "XYZ".indexOf(side.charAt(0)) : -1;
		String end = side.substring(Math.min(1, side.length()));
		if (axis < 0 || !(end.equals("MIN") || end.equals("MAX"))) return null;
		double[] min = coords(box.min), max = coords(box.max);
		if (end.equals("MIN")) {
			// Collapses the box onto its low face on that axis.
			max[axis] = min[axis];
		} else {
			min[axis] = max[axis];
		}
		return new AABoxGeom(point(min), point(max), 0);
	}

	private static double[] coords(Point3d p) {
		return new double[] { p.x, p.y, p.z };
	}

	private static Point3d point(double[] c) {
		return new Point3d(c[0], c[1], c[2]);
	}
}
