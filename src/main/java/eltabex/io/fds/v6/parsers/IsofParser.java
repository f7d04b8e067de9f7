/*
 * Turns each ISOF record into an Isosurface holding its QUANTITY, SPEC_ID and VALUE levels, and
 * declines records without QUANTITY. The name is the trimmed record comment, or the quantity when
 * that is empty, passed through SliceParser.uniqueName against the container's isosurfaces.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSParseRecord;

/**
 * Reads ISOF records into the model's isosurfaces; as ISOF has no ID, an isosurface is named by
 * the record's comment, else by its quantity.
 */
public class IsofParser extends AFDS6Parser {

	public IsofParser(FDS6ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("ISOF");
	}

	@Override
	public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
	}

	@Override
	protected boolean process(FDSParseRecord rec) {
		String quantity = rec.getString("QUANTITY");
		if (quantity == null) {
			addWarning(rec, Intl.intl("ISOF record has no QUANTITY."), Intl.intl("Adding to additional records section."));
			return false;
		}
		List<Double> values = new ArrayList<>();
		for (Object v : rec.getList("VALUE", true)) {
			// Null entries in VALUE are skipped. Every other entry must be a Number, so
			// VALUE=0.1,0.5 gives levels [0.1, 0.5].
			if (v != null) values.add(((Number) v).doubleValue());
		}
		// A null comment counts as empty, so such a record is named by its quantity, e.g.
		// TEMPERATURE.
		String comment = rec.getComment() == null ? "" : rec.getComment().trim();
		Isosurface iso = new Isosurface(SliceParser.uniqueName(getContainer(), comment.isEmpty() ? quantity : comment, Isosurface.class));
		iso.setQuantityName(quantity);
		iso.setSpecId(rec.getString("SPEC_ID"));
		iso.setValues(values);
		parseCustomFDSProps(iso, rec);
		getContainer().getIsofList().add(iso);
		flagObjectAdded(iso);
		return true;
	}
}
