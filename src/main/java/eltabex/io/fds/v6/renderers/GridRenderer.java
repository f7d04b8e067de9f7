/*
 * Writes each grid as one record of type Grid.FDS_TYPE, with its name as ID, its cell counts as
 * IJK, its bounds as XB in the model's length unit, and its custom props.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/** Writes the grids as MESH records. */
public class GridRenderer extends AFDS6Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Grid.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Grid g = (Grid) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord(Grid.FDS_TYPE);
		rec.setValue("ID", g.getName());
		int[] ijk = g.getIJK();
		// Only the first three entries of getIJK are written, as the I, J and K counts.
		rec.setValue("IJK", new FDSArray(ijk[0], ijk[1], ijk[2]));
		renderAABox(rec, "XB", g.getBounds());
		renderCustomFDSProps(rec, g);
		rr.render(rec, po);
		return true;
	}
}
