/*
 * Turns each PROF record that has a QUANTITY, three XYZ values and an IOR into a Profile in the
 * model's profile list, keeping its other fields as custom props.
 */
package eltabex.io.fds.v6.parsers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.domain.output.Profile;
import eltabex.io.fds.FDSParseRecord;

/** Reads PROF records into the model's profiles. */
public class ProfParser extends AFDS6Parser {

	public ProfParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("PROF");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String quantity = rec.getString("QUANTITY");
		List<Object> xyz = rec.getList("XYZ", false);
		// An XYZ with two or four values fails here, and so does a missing IOR; returning false
		// leaves the record for the additional records.
		if (quantity == null || xyz == null || xyz.size() != 3 || !rec.contains("IOR")) {
			addWarning(rec, Intl.intl("PROF record needs QUANTITY, XYZ and IOR."), Intl.intl("Adding to additional records section."));
			return false;
		}
		// The name comes from ID through parseName. A name already used by a profile is refused
		// rather than renamed.
		Profile prof = new Profile(parseName(rec, "ID", Profile.class));
		if (getContainer().getNames(Profile.class).contains(prof.getName())) {
			addWarning(rec, String.format(Intl.intl("A profile named %s exists already."), prof.getName()),
				Intl.intl("Adding to additional records section."));
			return false;
		}
		prof.setQuantityName(quantity);
		// Each coordinate passes through GridParser.length before it becomes the point.
		prof.setLocation(new Point3d(GridParser.length(xyz.get(0)), GridParser.length(xyz.get(1)), GridParser.length(xyz.get(2))));
		prof.setIOR(rec.getInteger("IOR"));
		parseCustomFDSProps(prof, rec);
		getContainer().getProfList().add(prof);
		flagObjectAdded(prof);
		return true;
	}
}
