package eltabex.legacy_2012_1.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Set;

/**
 * Input stream for model files of the 2012 format (versions 20 and over): the same header as
 * today's files, then a container of the model's objects. Classes the caller names are refused.
 */
public class EltaBexObjectInputStream extends eltabex.io.EltaBexObjectInputStream {

	/** The first format version of the 2012 files. */
	public static final int FIRST_VERSION = 20;

	/** The names of the classes whose objects are not read. */
	private Set<String> d_refused;

	/**
	 * Creates the stream and reads the file header.
	 *
	 * @param refused the names of classes whose objects make the reading fail
	 */
	public EltaBexObjectInputStream(InputStream in, Set<String> refused) throws IOException {
		super(in);
		// The set is copied, so later changes to the caller's set have no effect; refused must not
		// be null.
		d_refused = new HashSet<>(refused);
	}

	/** Whether the file is of the 2012 format. */
	@Override
	public boolean canOpenVersion() {
		return getVersion() >= FIRST_VERSION;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// d_refused is still null while super(in) reads the header, so a class resolved then is
		// not checked.
		if (d_refused != null && d_refused.contains(desc.getName())) {
			// Matched by the exact class name; a subclass of a refused class is not refused.
			throw new InvalidClassException(desc.getName(), "refused");
		}
		return super.resolveClass(desc);
	}
}
