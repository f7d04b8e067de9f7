package eltabex.gui.actions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import eltabex.domain.Floor;
import eltabex.domain.FloorManager;

/** Writes the model's floors for the results viewer. */
public final class ExportPyroFloorsAction {

	private ExportPyroFloorsAction() {}

	/** Writes the floors file: the count, then a line a floor with its name in quotes, its elevation and height. */
	public static void writeFloorsFile(File file, FloorManager floors) throws IOException {
		try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
			// The count comes first, so the reader knows how many lines follow.
			w.println(floors.flatten().size());
			for (Floor f : floors.flatten()) {
				// Locale.ROOT keeps the decimal point a dot in any locale. %g gives six
				// significant digits, so 12.5 is written as 12.5000.
				w.println(String.format(Locale.ROOT, "\"%s\" %g %g", f.getName(), f.getElevation(), f.getHeight()));
			}
		}
	}
}
