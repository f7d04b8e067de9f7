package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.Slice;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

import thunderheadeng.units.UnitDouble;

/**
 * Writes the slices and 3D slices as SLCF records: over their box (XB) or over a plane across the
 * domain (PBX, PBY, PBZ). A name other than the one the import gives by the quantity is the ID.
 */
public class SliceRenderer extends AFDS6Renderer {
	private static final String[] PLANES = { "PBX", "PBY", "PBZ" };

	private final QuantityMap d_qmap;

	public SliceRenderer(QuantityMap qmap) {
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Slice.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Slice slice = (Slice) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("SLCF");
		// An imported slice without ID gets its quantity's name; writing that name back as ID is
		// skipped, so it goes out without one again.
		if (!isQuantityName(slice.getName(), slice.getQuantityName())) {
			rec.setValue("ID", slice.getName());
		}
		d_qmap.render(rec, "QUANTITY", slice.getQuantityName());
		rec.setValue("SPEC_ID", slice.getSpecId());
		if (slice.getBounds() != null) {
			renderAABox(rec, "XB", slice.getBounds());
		} else {
			// The plane axis picks the field: 0 gives PBX, 1 PBY, 2 PBZ; any other value throws.
			// The position is in Geometry.LU.
			rec.setValue(PLANES[slice.getPlaneAxis()], new UnitDouble(slice.getPlanePos(), Geometry.LU));
		}
		renderCustomFDSProps(rec, slice);
		rr.render(rec, po);
		return true;
	}

	/** Whether the import gives this name to an output without ID: the quantity, maybe numbered ("TEMPERATURE 2"). */
	static boolean isQuantityName(String name, String quantity) {
		// A null quantity never matches; name must not be null.
		if (quantity == null || !name.startsWith(quantity)) return false;
		String rest = name.substring(quantity.length());
		// With quantity TEMPERATURE, "TEMPERATURE" and "TEMPERATURE 2" match; "TEMPERATURE2" and
		// "TEMPERATURE 2a" don't, as matches takes the whole rest.
		return rest.isEmpty() || rest.matches(" [0-9]+");
	}
}
