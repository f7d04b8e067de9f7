package eltabex.legacy_2006_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream for model files of the 2006 format (versions below 20, before today's): the same
 * header as today's files, then the model's objects one after another, to the end of the file.
 */
public class EltaBexObjectInputStream extends eltabex.io.EltaBexObjectInputStream {

	/** Creates the stream and reads the file header. */
	public EltaBexObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	/** Whether the file is of the 2006 format. */
	@Override
	public boolean canOpenVersion() {
		// Today's VERSION is excluded, so a current file is never read as the 2006 format.
		return getVersion() < eltabex.legacy_2012_1.io.EltaBexObjectInputStream.FIRST_VERSION && getVersion() != VERSION;
	}
}
