package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.Zone;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

/** Writes the pressure zones as ZONE records. */
public class ZoneRenderer extends AFDS6Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> tys) {
		tys.add(Zone.class);
	}

	/**
	 * In the model's zone order: FDS numbers zones by record order, and a LEAK_PATH, kept as
	 * written, refers to those numbers.
	 */
	@Override
	public Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs) {
		List<IPyroObject> out = new ArrayList<>(objs);
		// The model is found through the first object's parent; all the zones are taken to be of
		// that model. Empty input comes back empty.
		Composite<?> parent = out.isEmpty() ? null : out.get(0).getParent();
		PyroMod model = parent == null ? null : parent.getDomain();
		// Without a model the zones keep their given order.
		if (model != null) {
			List<Zone> order = model.getZoneMgr().flatten();
			// A zone not in the model's list gets -1 and comes first; the sort is stable, so such
			// zones keep their order.
			out.sort(Comparator.comparingInt(order::indexOf));
		}
		return out;
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject po) {
		Zone z = (Zone) po;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("ZONE");
		rec.setValue("ID", z.getName());
		renderCustomFDSProps(rec, z);
		rr.render(rec, po);
		return true;
	}
}
