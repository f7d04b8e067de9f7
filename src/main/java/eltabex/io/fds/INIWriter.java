package eltabex.io.fds;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

import eltabex.domain.IPyroObject;

import thunderheadeng.geometry.AABox;

/** Writes the Smokeview settings (.ini) for an exported case: each keyword on a line, its values indented on the next. */
public class INIWriter {

	private final AABox d_bounds;

	/** @param bounds the union of the meshes' bounds; empty for none */
	public INIWriter(AABox bounds) {
		d_bounds = bounds;
	}

	/** defaultViews: there is no views file, so Smokeview keeps its default view. */
	public void write(OutputStream os, boolean ge1Appended, boolean showGe1, boolean defaultViews,
			Collection<? extends IPyroObject> objs) {
		PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(os, StandardCharsets.UTF_8));
		w.println("SHOWBLOCKS");
		// 0 only when the geometry file is both appended and shown; 1 otherwise.
		w.println(ge1Appended && showGe1 ? " 0" : " 1");
		// Empty bounds write no XYZCLIP block.
		if (!d_bounds.isEmpty()) {
			w.println("XYZCLIP");
			w.println(" 0");
			// Locale.ROOT keeps a period as decimal point; %f writes six decimals, so 1.5 becomes
			// 1.500000.
			w.println(String.format(Locale.ROOT, " 1 %f 1 %f", d_bounds.min.x, d_bounds.max.x));
			w.println(String.format(Locale.ROOT, " 1 %f 1 %f", d_bounds.min.y, d_bounds.max.y));
			w.println(String.format(Locale.ROOT, " 1 %f 1 %f", d_bounds.min.z, d_bounds.max.z));
		}
		if (defaultViews) {
			w.println("EYEVIEW");
			w.println(" 0");
		}
		// Flushed rather than closed, so the caller's stream stays open.
		w.flush();
	}
}
