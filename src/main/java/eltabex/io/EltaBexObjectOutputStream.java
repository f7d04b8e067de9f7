package eltabex.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

/**
 * Output stream object for saving EltaBex files.
 */
public class EltaBexObjectOutputStream extends ObjectOutputStream implements IPropertySet {
    /**
     * Properties set here stay in memory only; nothing in this class writes them to the stream.
     */
    private final PropertySet d_props = new PropertySet();

    /**
     * Creates the stream and writes the EltaBex file header.
     * 
     * @param out
     *            stream to write to
     * 
     * @throws IOException
     *             if the underlying stream throws
     */
    public EltaBexObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        // super(out) has already written the serialization header. The file header follows it in a
        // fixed order: format code, version int, then the revision object. A reader must consume
        // them in that order.
        write(EltaBexObjectInputStream.FORMAT_CODE);
        writeInt(EltaBexObjectInputStream.VERSION);
        // Write the version tag.
        writeObject(EltaBexObjectInputStream.REVISION);
    }

    public <T> boolean isDefined(Prop<T> prop) {
        return d_props.isDefined(prop);
    }

    @Override
    public <T> void set(Prop<T> prop, T v) {
        d_props.set(prop, v);
    }

    @Override
    public <T> void remove(Prop<T> prop) {
        d_props.remove(prop);
    }

    @Override
    public <T> T get(Prop<T> prop) {
        return d_props.get(prop);
    }
}
