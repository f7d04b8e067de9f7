package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;

import thunderheadeng.geometry.AABox;
import thunderheadeng.units.UnitDouble;

/** Base of the FDS 6 renderers: writes each object of its types with render(renderer, object). */
public abstract class AFDS6Renderer implements IFDS6Renderer {

	/** Writes the records of one object; returns whether any was written. */
	protected abstract boolean render(IFDSRecordRenderer renderer, IPyroObject obj);

	@Override
	public boolean render(IFDSRecordRenderer renderer, Collection<? extends IPyroObject> objs) {
		boolean any = false;
		for (IPyroObject o : objs) {
			// The non-short-circuit |= renders every object even after one has written records.
			any |= render(renderer, o);
		}
		return any;
	}

	/** Objects are written in the order given. */
	@Override
	public Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs) {
		// Returns the given collection itself.
		return objs;
	}

	/** Objects only depended on are not written for themselves. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		return false;
	}

	@Override
	public void fillSingletonRecords(SingletonRecords srecs, Collection<IPyroObject> objs) {
	}

	/** Writes the object's custom FDS props of the record's type as they were read. */
	protected static void renderCustomFDSProps(FDSRenderRecord rec, ICustomFDSPropsContainer obj) {
		CustomFDSProps props = obj.getCustomFDSProps(rec.getType());
		for (Map.Entry<String, String> e : props.getProps().entrySet()) {
			// Values go out as text, exactly as read, without reformatting.
			rec.setValue(e.getKey(), new FDSRenderRecord.Text(e.getValue()));
		}
	}

	/** Writes a box field, such as XB, from its corners in the model's length unit. */
	protected static void renderXB(FDSRenderRecord rec, String field, Point3d min, Point3d max) {
		// Written in the order xmin, xmax, ymin, ymax, zmin, zmax, not as two corners.
		rec.setValue(field, new FDSArray(len(min.x), len(max.x), len(min.y), len(max.y), len(min.z), len(max.z)));
	}

	protected static void renderAABox(FDSRenderRecord rec, String field, AABox box) {
		renderXB(rec, field, box.min, box.max);
	}

	/** Writes a point field, such as XYZ, in the model's length unit. */
	protected static void renderXYZ(FDSRenderRecord rec, String field, Point3d p) {
		rec.setValue(field, new FDSArray(len(p.x), len(p.y), len(p.z)));
	}

	private static UnitDouble len(double v) {
		return new UnitDouble(v, Geometry.LU);
	}

	/** Writes a colour as RGB (and TRANSPARENCY unless opaque), nothing for null; COLOR='INVISIBLE' if hidden. */
	protected static void renderColor(FDSRenderRecord rec, boolean visible, Color c, String rgbField,
			String colorField, String transparencyField) {
		if (!visible) {
			// A hidden object gets only COLOR='INVISIBLE', with no RGB or TRANSPARENCY.
			rec.setValue(colorField, "INVISIBLE");
			return;
		}
		if (c == null) return;
		rec.setValue(rgbField, new FDSArray(c.getRed(), c.getGreen(), c.getBlue()));
		// An opaque colour writes no TRANSPARENCY; alpha 128 writes about 0.502.
		if (c.getAlpha() < 255) rec.setValue(transparencyField, c.getAlpha() / 255.0);
	}

	/** The colour an object shows: its own, else none when its surface gives the same. */
	protected static Color resolveSurfaceColor(Color c, Surface surf) {
		// A colour equal to the surface's gives null, so no RGB is written for the object.
		return c != null && surf != null && c.equals(surf.getColor()) ? null : c;
	}
}
