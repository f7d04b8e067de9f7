package eltabex.legacy_2006_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltabex.Intl;

/**
 * A model as the 2006 format holds it: its objects, to be carried into today's model
 * (eltabex.PyroMod.fromLegacy). The format has no additional records.
 */
public class PyroMod {

	private final List<Object> d_objects = new ArrayList<>();

	/**
	 * Reads the model's objects from a stream whose header has been read.
	 *
	 * @param replace true to drop the objects read before, false to add to them
	 * @throws IOException if the file is not of the 2006 format or can't be read
	 */
	public void openModel(EltaBexObjectInputStream is, boolean replace) throws IOException {
		// Checked before clearing, so a refused file leaves the objects read before.
		if (!is.canOpenVersion()) {
			throw new IOException(String.format(Intl.intl("Version %d is not a 2006 model file."), is.getVersion()));
		}
		if (replace) d_objects.clear();
		// The file holds no count: the objects run to the end of the stream. A failure other than
		// end of file leaves the objects read so far in the list.
		while (true) {
			try {
				d_objects.add(is.readObject());
			} catch (EOFException e) {
				// End of file is the normal end of the model.
				return;
			} catch (ClassNotFoundException e) {
				// Turned into an IOException, so callers handle one kind of failure.
				throw new InvalidClassException(e.getMessage());
			}
		}
	}

	/** The objects read. */
	public List<Object> getObjects() {
		// A read-only view: objects read later show through it.
		return Collections.unmodifiableList(d_objects);
	}

	/** The additional records: none in this format. */
	public String getUnprocessedRecords() {
		return "";
	}
}
