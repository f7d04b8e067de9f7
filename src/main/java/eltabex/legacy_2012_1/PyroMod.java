package eltabex.legacy_2012_1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.Intl;
import eltabex.io.PyroDataContainer;
import eltabex.legacy_2012_1.io.EltaBexObjectInputStream;

/**
 * A model as the 2012 format holds it: the objects of its container and its additional records,
 * to be carried into today's model (eltabex.PyroMod.fromLegacy).
 */
public class PyroMod {

	private final List<Object> d_objects = new ArrayList<>();

	private String d_unprocessed = "";

	/**
	 * Reads the model's objects from a stream whose header has been read.
	 *
	 * @param replace true to drop the objects read before, false to add to them
	 * @throws IOException if the file is not of the 2012 format or can't be read
	 */
	public void openModel(EltaBexObjectInputStream is, boolean replace) throws IOException {
		// Checked before clearing, so a refused file leaves what was read before.
		if (!is.canOpenVersion()) {
			throw new IOException(String.format(Intl.intl("Version %d is not a 2012 model file."), is.getVersion()));
		}
		// The container is read before clearing, so a failed read keeps the earlier objects and
		// records.
		PyroDataContainer c = is.readContainer();
		if (replace) {
			d_objects.clear();
			d_unprocessed = "";
		}
		d_objects.addAll(c.getObjects());
		// Records are appended with no separator; a container with null records adds nothing.
		if (c.getUnprocessedRecords() != null) d_unprocessed += c.getUnprocessedRecords();
	}

	/** The objects read. */
	public List<Object> getObjects() {
		return Collections.unmodifiableList(d_objects);
	}

	/** The additional records read. */
	public String getUnprocessedRecords() {
		return d_unprocessed;
	}
}
