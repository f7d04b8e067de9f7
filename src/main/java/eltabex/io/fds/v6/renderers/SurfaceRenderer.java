package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.units.UnitDouble;

/**
 * Renders surfaces (SURF records): color, texture, burning and species injection, then the ramps
 * they use when first used. The surfaces FDS predefines are never written.
 */
public class SurfaceRenderer extends AFDS6Renderer {
	private final FDSNameMap d_nameMap;
	private final PinConnectionRenderer d_pinConns;

	/** The names of the files the export copied the textures' images to. */
	private final Map<IImage, String> d_imgNames;

	/** The IDs of the ramps written so far; a ramp several surfaces use is written once. */
	private final Map<Ramp, String> d_rampIds = new IdentityHashMap<>();

	/** exspecRenderer and zoneRenderer are unused: species are written by name, LEAK_PATH as written. */
	public SurfaceRenderer(FDSNameMap nameMap, ExSpecRenderer exspecRenderer, ZoneRenderer zoneRenderer,
			PinConnectionRenderer pinConns, Map<IImage, String> imgNames) {
		d_nameMap = nameMap;
		d_pinConns = pinConns;
		d_imgNames = imgNames;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Surface.class);
	}

	/** A surface something written uses is written too, unless FDS predefines it. */
	@Override
	public boolean markDependency(DepSnapshot deps, IPyroObject obj, boolean newObj) {
		// True only for a surface that is not predefined, as a predefined one has no SURF record.
		return obj instanceof Surface && !((Surface) obj).isPredefined();
	}

	@Override
	protected boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Surface surf = (Surface) obj;
		// False: predefined surfaces write no record.
		if (surf.isPredefined()) {
			return false;
		}
		FDSRenderRecord rec = FDS6Const.newRenderRecord("SURF");
		rec.setValue("ID", surf.getName());
		renderSurfColor(rec, surf);
		renderTexture(rec, surf.getAppearance());

		// The ramps are written after the record, the first time they are used.
		Map<String, Ramp> newRamps = new LinkedHashMap<>();
		if (surf.getSurfDesc() instanceof BurnerSurfDesc) {
			BurnerSurfDesc burner = (BurnerSurfDesc) surf.getSurfDesc();
			// Every rate type other than HRRPUA is written as MLRPUA.
			String field = burner.getRateType() == BurnerSurfDesc.RateType.HRRPUA ? "HRRPUA" : "MLRPUA";
			rec.setValue(field, burner.getRate());
			if (burner.getRamp() != null) {
				rec.setValue("RAMP_Q", rampID(burner.getRamp(), newRamps));
			}
			rec.setValue("TAU_Q", burner.getTau(), false);
		}
		renderSpecInjection(rec, surf.getSpecInjection(), newRamps);

		renderCustomFDSProps(rec, surf);
		renderer.render(rec, surf);
		// Only ramps new to this surface are written here; one an earlier surface used already has
		// its ID in d_rampIds and is not written again.
		RampRenderer.render(renderer, newRamps, d_pinConns);
		return true;
	}

	/** Writes the color by FDS name, else as RGB, and the transparency to two decimals; none if invisible. */
	private static void renderSurfColor(FDSRenderRecord rec, Surface surf) {
		Color c = surf.getColor();
		String name = surf.getColorName();
		if (name != null) {
			rec.setValue("COLOR", name);
			// An invisible surface gets no TRANSPARENCY.
			if (name.equalsIgnoreCase("INVISIBLE")) return;
		} else if (c != null) {
			// RGB only when there is no color name.
			rec.setValue("RGB", new FDSArray(c.getRed(), c.getGreen(), c.getBlue()), false);
		}
		if (c != null) {
			// Alpha 0 to 255 becomes a fraction to two decimals: 128 / 2.55 = 50.2, rounded to 50,
			// gives 0.5; 255 gives 1.0.
			rec.setValue("TRANSPARENCY", Math.round(c.getAlpha() / 2.55) / 100.0, false);
		}
	}

	/** Writes the texture file (the export's copy, else the original) and the tile size. */
	private void renderTexture(FDSRenderRecord rec, Material app) {
		if (app == null) return;
		Texture tex = app.getAttributes().getTexture(MatChannel.DIFFUSE);
		if (tex == null) return;
		// The copies are looked up by the texture's image; an image the export didn't copy keeps
		// the material's own file.
		String file = d_imgNames.get(tex.image);
		rec.setValue("TEXTURE_MAP", file != null ? file : app.getTextureFile());
		rec.setValue("TEXTURE_WIDTH", app.getWidth(), false);
		rec.setValue("TEXTURE_HEIGHT", app.getHeight(), false);
	}

	/**
	 * Writes the injected species, values and ramps; those with a ramp come first, so RAMP_MF needs
	 * no placeholder (the lists stay aligned, so the order means nothing to FDS).
	 */
	private void renderSpecInjection(FDSRenderRecord rec, SpecInjList inj, Map<String, Ramp> newRamps) {
		// No entries: no SPEC_ID, values or RAMP_MF at all.
		if (inj == null || inj.getEntries().isEmpty()) return;
		List<SpecInjList.Entry> entries = new ArrayList<>();
		// Entries with a ramp first, then the rest, each in their own order: A (no ramp), B (ramp)
		// become B, A, and RAMP_MF holds B's ramp alone.
		for (SpecInjList.Entry e : inj.getEntries()) {
			if (e.ramp != null) entries.add(e);
		}
		for (SpecInjList.Entry e : inj.getEntries()) {
			if (e.ramp == null) entries.add(e);
		}
		List<String> ids = new ArrayList<>();
		List<UnitDouble> vals = new ArrayList<>();
		List<String> ramps = new ArrayList<>();
		for (SpecInjList.Entry e : entries) {
			ids.add(e.spec.getName());
			vals.add(e.value);
			if (e.ramp != null) {
				ramps.add(rampID(e.ramp, newRamps));
			}
		}
		// SPEC_ID and the values are lists of the same length and order.
		rec.setValue("SPEC_ID", ids);
		rec.setValue(inj.getType().getFDSField(), vals);
		// RAMP_MF is left out when no entry has a ramp.
		if (!ramps.isEmpty()) {
			rec.setValue("RAMP_MF", ramps);
		}
	}

	/** The ramp's ID, its name made unique among the ramps written; a new ramp is added to newRamps. */
	private String rampID(Ramp ramp, Map<String, Ramp> newRamps) {
		return RampRenderer.rampID(d_nameMap, d_rampIds, ramp, newRamps);
	}
}
