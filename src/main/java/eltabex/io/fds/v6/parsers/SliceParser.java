package eltabex.io.fds.v6.parsers;

import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.output.Slice;
import eltabex.io.fds.FDSParseRecord;

import thunderheadeng.geometry.AABox;

/**
 * Reads SLCF records into the model's slices: those over a volume to the 3D slices, planes to the
 * slices. A slice is named by its ID, else the record's comment, else its quantity.
 */
public class SliceParser extends AFDS6Parser {

	private static final String[] PLANES = { "PBX", "PBY", "PBZ" };

	public SliceParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("SLCF");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String quantity = rec.getString("QUANTITY");
		// Counts the placing fields given; XB with PBZ counts 2 and is declined, as is a record
		// with none.
		int places = rec.contains("XB") ? 1 : 0;
		int axis = -1;
		for (int i = 0; i < 3; i++) {
			if (rec.contains(PLANES[i])) {
				places++;
				axis = i;
			}
		}
		// A null box from an XB that is present marks an unreadable XB, which the next check
		// declines.
		AABox box = rec.contains("XB") ? GridParser.parseBox(rec, "XB", false) : null;
		if (quantity == null || places != 1 || (rec.contains("XB") && box == null)) {
			addWarning(rec, Intl.intl("SLCF record needs a QUANTITY and one of XB, PBX, PBY and PBZ."),
				Intl.intl("Adding to additional records section."));
			return false;
		}

		String name;
		if (rec.getString("ID") != null) {
			name = rec.getString("ID");
			// An ID that a slice already has is declined, not renamed; only names built from a
			// comment or quantity are made unique.
			if (getContainer().getNames(Slice.class).contains(name)) {
				addWarning(rec, String.format(Intl.intl("A slice named %s exists already."), name),
					Intl.intl("Adding to additional records section."));
				return false;
			}
		} else {
			// A blank or missing comment falls back to the quantity as the base name.
			String comment = rec.getComment() == null ? "" : rec.getComment().trim();
			name = uniqueName(getContainer(), comment.isEmpty() ? quantity : comment, Slice.class);
		}

		Slice slice = new Slice(name);
		slice.setQuantityName(quantity);
		slice.setSpecId(rec.getString("SPEC_ID"));
		if (box != null) {
			slice.setBounds(box);
		} else {
			// With no box, exactly one PB field matched, so axis is its index: 0 for PBX, 1 for
			// PBY, 2 for PBZ.
			slice.setPlane(axis, GridParser.length(rec.getUnitDouble(PLANES[axis])));
		}
		parseCustomFDSProps(slice, rec);
		(slice.is3D() ? getContainer().getSlcf3dList() : getContainer().getSlcfList()).add(slice);
		flagObjectAdded(slice);
		return true;
	}

	/** The base name, or the first of "base 2", "base 3", ... that no object of the type in the model has. */
	static String uniqueName(PyroMod model, String base, Class<? extends INamed> type) {
		Set<String> used = model.getNames(type);
		String name = base;
		// For example, with "TEMPERATURE" and "TEMPERATURE 2" taken, this gives "TEMPERATURE 3".
		// The loop ends because the set of used names is finite.
		for (int i = 2; used.contains(name); i++) name = base + " " + i;
		return name;
	}
}
