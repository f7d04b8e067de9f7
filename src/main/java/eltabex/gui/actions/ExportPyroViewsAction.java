package eltabex.gui.actions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import eltabex.domain.view.View;
import eltabex.domain.view.ViewList;

/** Writes the model's views for the results viewer. */
public final class ExportPyroViewsAction {

	private ExportPyroViewsAction() {}

	/**
	 * Writes the views file: the count, then a line a view with its name in quotes, the eye,
	 * the target and the up direction.
	 */
	public static void writeViewsFile(File file, ViewList views) throws IOException {
		try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
			w.println(views.flatten().size());
			for (View v : views.flatten()) {
				// Each line is the quoted name, then nine numbers: eye x y z, target x y z, up x y
				// z. Locale.ROOT keeps a dot as decimal point, and %g writes 1 as 1.00000.
				w.println(String.format(Locale.ROOT, "\"%s\" %g %g %g %g %g %g %g %g %g", v.getName(),
					v.getEye().x, v.getEye().y, v.getEye().z, v.getTarget().x, v.getTarget().y, v.getTarget().z,
					v.getUp().x, v.getUp().y, v.getUp().z));
			}
		}
	}
}
