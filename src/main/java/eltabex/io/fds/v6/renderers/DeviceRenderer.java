package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.DeviceProp;
import eltabex.domain.devices.SprayPatternTable;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.QuantityMap;

/**
 * Renders devices (DEVC records) with the device properties (PROP) and spray pattern tables
 * (TABL) they use, each written once, before the first record that names it.
 */
public class DeviceRenderer extends AFDS6Renderer {
	private final FDSNameMap d_nameMap;
	private final PinConnectionRenderer d_pinConns;
	private final QuantityMap d_qmap;
	/** The ID of each property and table written. */
	private final Map<IPyroObject, String> d_written = new IdentityHashMap<>();

	/** controlRenderer is unused: the controls are written before the devices. */
	public DeviceRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns, QuantityMap qmap, ControlRenderer controlRenderer) {
		d_nameMap = nameMap;
		d_pinConns = pinConns;
		d_qmap = qmap;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ADevice.class);
		types.add(DeviceProp.class);
		types.add(SprayPatternTable.class);
	}

	/** Properties and tables are written when a written object uses them. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		// Devices themselves are not marked; only the properties and tables they use are.
		return obj instanceof DeviceProp || obj instanceof SprayPatternTable;
	}

	/** Tables first, then properties, then devices, each in the order given. */
	@Override
	public Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs) {
		List<IPyroObject> olist = new ArrayList<>(objs);
		// The sort is stable, so objects of the same rank keep their given order.
		Collections.sort(olist, (o1, o2) -> Integer.compare(rank(o1), rank(o2)));
		return olist;
	}

	private static int rank(IPyroObject obj) {
		return obj instanceof SprayPatternTable ? 0 : obj instanceof DeviceProp ? 1 : 2;
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		if (obj instanceof SprayPatternTable || obj instanceof DeviceProp) {
			// A property or table already written through a device that uses it returns false
			// here.
			return renderOnce(rr, obj);
		}
		ADevice dev = (ADevice) obj;

		FDSRenderRecord rec = FDS6Const.newRenderRecord("DEVC");
		rec.setValue("ID", d_nameMap.mapToName("DEVC", dev));
		d_qmap.render(rec, "QUANTITY", dev.getFDSQuantity());
		rec.setValue("SPEC_ID", dev.getSpecId());
		if (dev.getProp() != null) {
			// If the property is not written yet, it is written now, before this DEVC record.
			rec.setValue("PROP_ID", renderProp(rr, dev.getProp()));
		}
		if (dev.getLocation() != null) {
			renderXYZ(rec, "XYZ", dev.getLocation().getPoint3dValue(Geometry.LU));
		}
		double[] xb = dev.getXB();
		if (xb != null) {
			// xb holds the min and max of each axis in turn. {0,1,2,3,4,5} gives (0,2,4) to
			// (1,3,5).
			renderXB(rec, "XB", new Point3d(xb[0], xb[2], xb[4]), new Point3d(xb[1], xb[3], xb[5]));
		}
		rec.setValue("SETPOINT", dev.getSetpoint());
		// A sampling point names the aspiration detector that draws from it.
		if (dev instanceof AspiratorSampler && ((AspiratorSampler) dev).getAspirator() != null) {
			rec.setValue("DEVC_ID", d_nameMap.mapToName("DEVC", ((AspiratorSampler) dev).getAspirator()));
		}

		renderCustomFDSProps(rec, dev);

		// The control a device reports is its CTRL_ID, whether a control or a device.
		d_pinConns.markForInputRetrieval(dev.getInputPin(), rec, "CTRL_ID", null);
		d_pinConns.renderConnections(rr, dev);
		return true;
	}

	/** Writes a property or table if not written yet; returns whether it wrote it. */
	private boolean renderOnce(IFDSRecordRenderer rr, IPyroObject obj) {
		if (d_written.containsKey(obj)) {
			return false;
		}
		if (obj instanceof DeviceProp) {
			renderProp(rr, (DeviceProp) obj);
		} else {
			renderTable(rr, (SprayPatternTable) obj);
		}
		return true;
	}

	/** Writes the PROP record, after its table, once; returns its ID. */
	private String renderProp(IFDSRecordRenderer rr, DeviceProp prop) {
		String id = d_written.get(prop);
		if (id != null) {
			return id;
		}
		id = d_nameMap.mapToName("PROP", prop);
		// Recorded before anything is written, so a later call returns this ID and does not write
		// the property again.
		d_written.put(prop, id);

		FDSRenderRecord rec = FDS6Const.newRenderRecord("PROP");
		rec.setValue("ID", id);
		rec.setValue("QUANTITY", prop.getFDSQuantity());
		if (prop.getParticle() != null) {
			rec.setValue("PART_ID", prop.getParticle().getName());
		}
		if (prop.getSprayTable() != null) {
			// The table rows are written by this call, before the PROP record below.
			rec.setValue("SPRAY_PATTERN_TABLE", renderTable(rr, prop.getSprayTable()));
		}
		renderCustomFDSProps(rec, prop);
		rr.render(rec, prop);
		return id;
	}

	/** Writes the TABL rows, the first with the table's custom props, once; returns its ID. */
	private String renderTable(IFDSRecordRenderer rr, SprayPatternTable table) {
		String id = d_written.get(table);
		if (id != null) {
			return id;
		}
		id = d_nameMap.mapToName("TABL", table);
		// A table with no rows writes no record, but it is still marked written and its ID is
		// returned.
		d_written.put(table, id);

		boolean first = true;
		for (double[] row : table.getRows()) {
			FDSRenderRecord rec = FDS6Const.newRenderRecord("TABL");
			rec.setValue("ID", id);
			List<Double> data = new ArrayList<>();
			for (double v : row) {
				data.add(v);
			}
			rec.setValue("TABLE_DATA", data);
			// Only the first row takes the table's custom props, so they appear once.
			if (first) {
				renderCustomFDSProps(rec, table);
			}
			first = false;
			rr.render(rec, table);
		}
		return id;
	}
}
