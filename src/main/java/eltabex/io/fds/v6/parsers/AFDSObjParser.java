package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.AFDSObject;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.Pair;

/** Base of the parsers of records that place objects in the model's space. */
public abstract class AFDSObjParser extends AFDS6Parser {

	protected AFDSObjParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	/** Adds the object to the model's objects. */
	protected void addObject(IPyroObject obj) {
		getContainer().getObstructions().add(obj);
		// Adding and flagging go together, so every object added counts as read.
		flagObjectAdded(obj);
	}

	/** Adds the objects to the model's objects, in a group of the given name unless it is null. */
	protected void addObjects(String groupName, List<? extends IPyroObject> objs) {
		if (groupName == null) {
			for (IPyroObject o : objs) addObject(o);
			return;
		}
		Composite<IPyroObject> group = new Composite<>(groupName, IPyroObject.class);
		for (IPyroObject o : objs) group.add(o);
		// The group, not its members, goes into the model's objects. The members are flagged but
		// the group is not.
		getContainer().getObstructions().add(group);
		flagObjectsAdded(objs);
	}

	/** The record's MULT copies of the object with their group name; without a MULT, no group and the object. */
	protected Pair<String, List<? extends IPyroObject>> applyMult(FDSParseRecord rec, String field, AFDSObject obj) {
		String multId = rec.getString(field);
		// No MULT field gives the object alone, silently; an unknown id gives the object alone
		// with a warning.
		List<Vector3d> offsets = multId == null ? null : getParsingInfo().getMult(multId);
		if (offsets == null) {
			if (multId != null) addWarning(rec, String.format(Intl.intl("MULT %s could not be found."), multId), Intl.intl("Ignoring the MULT."));
			return new Pair<>(null, Collections.singletonList(obj));
		}
		List<AFDSObject> copies = new ArrayList<>(offsets.size());
		for (Vector3d d : offsets) {
			// Each copy is a clone of the original whose geometry is the original's, translated by
			// one offset and flattened.
			AFDSObject copy = (AFDSObject) obj.clone();
			copy.setGeom(GeomNodeUtil.newNode(TransformUtil.translate(d.x, d.y, d.z), null, Elements.NONE,
				Collections.singletonList(obj.getGeom())).flatten());
			copies.add(copy);
		}
		// The group takes the object's name. The original object itself is not in the list, only
		// its copies.
		return new Pair<>(obj.getName(), copies);
	}

	/** The box the record's XB field gives, or null; a required one missing is warned about. */
	protected AABoxGeom parseXBGeom(FDSParseRecord rec, String type, String field, boolean required) {
		FDSArray xb = array(rec, type, field, required, 6);
		if (xb == null) return null;
		double[] v = new double[6];
		for (int i = 0; i < 6; i++) v[i] = GridParser.length(xb.get(i));
		// Min and max per axis give a proper box even when XB lists an axis high to low: 1,0
		// becomes 0 to 1.
		return new AABoxGeom(new Point3d(Math.min(v[0], v[1]), Math.min(v[2], v[3]), Math.min(v[4], v[5])),
			new Point3d(Math.max(v[0], v[1]), Math.max(v[2], v[3]), Math.max(v[4], v[5])), 0);
	}

	/** The point the record's field gives, or null; a required one missing is warned about. */
	protected UnitPoint3D parseLoc(FDSParseRecord rec, String type, String field, boolean required) {
		FDSArray xyz = array(rec, type, field, required, 3);
		return xyz == null ? null : new UnitPoint3D(GridParser.length(xyz.get(0)), GridParser.length(xyz.get(1)),
			GridParser.length(xyz.get(2)), Geometry.LU);
	}

	/** The field's array if it has n values, else null; a required one missing is warned about. */
	private FDSArray array(FDSParseRecord rec, String type, String field, boolean required, int n) {
		FDSArray a = rec.getArray(field, false);
		// Extra values are ignored; fewer than n count as missing.
		if (a != null && a.size() >= n) return a;
		if (required) addWarning(rec, String.format(Intl.intl("%s record has no %s."), type, field), Intl.intl("Ignoring the record."));
		return null;
	}
}
