/*
 * Turns each MESH record into one or more Grid objects. It reads the XB box and three IJK cell
 * counts, then shifts the box by each offset of the MULT that MultParser stored in the shared
 * parsing info. The MULT must be read before the MESH; otherwise the MULT is ignored with a
 * warning and one unshifted grid is made. All grids from one record are checked against existing
 * grid names before any is added, so a record adds all of its grids or none.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.AABox;
import thunderheadeng.units.UnitDouble;

/** Reads MESH records into the model's grids; a MULT_ID makes one per copy, named ID-1, ID-2, ... */
public class GridParser extends AFDS6Parser {

	public GridParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("MESH");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String name = parseName(rec, "ID", Grid.class);
		AABox box = parseBox(rec, "XB", true);
		List<Object> ijk = rec.getList("IJK", true);
		// A record with a bad XB or IJK count returns false and adds nothing.
		if (box == null || ijk.size() != 3) {
			addWarning(rec, Intl.intl("MESH record needs 3 values for IJK and 6 for XB."),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		int[] cells = new int[3];
		for (int i = 0; i < 3; i++) {
			// Each IJK entry is cast to Number. A zero or negative count declines the whole
			// record.
			cells[i] = ((Number) ijk.get(i)).intValue();
			if (cells[i] < 1) {
				addWarning(rec, Intl.intl("MESH record has an IJK value below 1."), Intl.intl("Adding to additional records section."));
				return false;
			}
		}

		List<Grid> grids = new ArrayList<>();
		String multId = rec.getString("MULT_ID");
		List<Vector3d> offsets = multId == null ? null : getParsingInfo().getMult(multId);
		if (multId != null && offsets == null) {
			addWarning(rec, String.format(Intl.intl("MULT %s could not be found."), multId), Intl.intl("Ignoring the MULT."));
		}
		if (offsets == null) {
			grids.add(new Grid(name, box, cells));
		} else {
			// Each offset shifts both box corners by the same vector, so the grid's size stays the
			// same. With two offsets, mesh ID M gives M-1 and M-2; a single offset keeps the bare
			// name.
			for (int i = 0; i < offsets.size(); i++) {
				Vector3d d = offsets.get(i);
				Point3d min = new Point3d(box.min), max = new Point3d(box.max);
				min.add(d);
				max.add(d);
				grids.add(new Grid(offsets.size() == 1 ? name : name + "-" + (i + 1), new AABox(min, max), cells));
			}
		}

		// Names are checked for all copies before any grid is added, so a clash on the second copy
		// leaves no first copy behind.
		Set<String> used = getContainer().getNames(Grid.class);
		for (Grid g : grids) {
			if (used.contains(g.getName())) {
				addWarning(rec, String.format(Intl.intl("A mesh named %s exists already."), g.getName()),
					Intl.intl("Adding to additional records section."));
				return false;
			}
		}
		for (Grid g : grids) {
			parseCustomFDSProps(g, rec);
			getContainer().getGridManager().add(g);
			flagObjectAdded(g);
		}
		return true;
	}

	/** The box of a field of 6 lengths (x1, x2, y1, y2, z1, z2), in metres; null when it has not 6. */
	static AABox parseBox(FDSParseRecord rec, String field, boolean useDefault) {
		List<Object> xb = rec.getList(field, useDefault);
		if (xb == null || xb.size() != 6) return null;
		double[] v = new double[6];
		for (int i = 0; i < 6; i++) v[i] = length(xb.get(i));
		// Even indices form the first corner and odd indices the second: XB=0,4,0,2,0,1 gives
		// (0,0,0) and (4,2,1).
		return new AABox(new Point3d(v[0], v[2], v[4]), new Point3d(v[1], v[3], v[5]));
	}

	/** A length in metres, from a quantity or a number of metres. */
	static double length(Object v) {
		// A UnitDouble is converted to the geometry length unit. Any other value is cast to Number
		// and taken as already in that unit.
		return v instanceof UnitDouble ? ((UnitDouble) v).getValue(Geometry.LU) : ((Number) v).doubleValue();
	}
}
