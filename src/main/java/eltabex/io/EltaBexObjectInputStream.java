package eltabex.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

import eltabex.Intl;

import thunderheadeng.util.VersionUtil;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

/** Input stream for opening EltaBex files. */
public class EltaBexObjectInputStream extends ObjectInputStream {

	/** The byte a model file starts with. */
	public static final int FORMAT_CODE = 0xEB;

	/** The format version this program writes and reads. */
	public static final int VERSION = 16;

	/** The revision of this program, written in the files it saves. */
	public static final String REVISION = "2018.2.0730";

	private final int d_version;

	private final String d_revision;

	/** The warnings of the reading of the file. */
	private final WarningReport<Warning> d_warnings = new WarningReport<>();

	/** Reads the file header; throws if the stream holds no model file. */
	public EltaBexObjectInputStream(InputStream in) throws IOException {
		super(in);
		if (readUnsignedByte() != FORMAT_CODE) {
			throw new StreamCorruptedException(Intl.intl("This is not an EltaBex model file."));
		}
		d_version = readInt();
		try {
			d_revision = (String) readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new StreamCorruptedException(Intl.intl("The model file's header is damaged."));
		}
	}

	/** Java's stream header, which the constructor reads first; a file without it is no model file. */
	@Override
	protected void readStreamHeader() throws IOException {
		try {
			super.readStreamHeader();
		} catch (StreamCorruptedException | EOFException e) {
			throw new StreamCorruptedException(Intl.intl("This is not an EltaBex model file."));
		}
	}

	/** The format version of the file. */
	public int getVersion() {
		return d_version;
	}

	/** The revision of the program that wrote the file. */
	public String getRevision() {
		return d_revision;
	}

	/** Whether the file was written by a later revision than this program's. */
	public boolean isNewer() {
		return VersionUtil.compare(d_revision, REVISION) > 0;
	}

	/** Whether this stream's reader can open the file's format version. */
	public boolean canOpenVersion() {
		return d_version == VERSION;
	}

	/** Reads the model container that follows the header; throws if the stream holds none. */
	public PyroDataContainer readContainer() throws IOException {
		Object o;
		try {
			o = readObject();
		} catch (ClassNotFoundException e) {
			throw new InvalidClassException(e.getMessage());
		}
		if (!(o instanceof PyroDataContainer)) {
			throw new StreamCorruptedException(Intl.intl("The model file holds no model."));
		}
		return (PyroDataContainer) o;
	}

	/** The warnings of the reading of the file, such as objects left out. */
	public WarningReport<Warning> getWarnings() {
		return d_warnings;
	}
}
