/*
 * Stand-in for thunderheadeng.io.IOUtil (the maker's library, not to be had).
 */
package thunderheadeng.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import thunderheadeng.io.streamsrc.IStreamSrc;
import thunderheadeng.util.Pair;

/** Reading data whole. */
public final class IOUtil {

    private IOUtil() {}

    /**
     * Reads all the source's data into a buffer.
     *
     * @param elemSize the size in bytes of the data's elements; the data must hold whole elements
     * @param direct true for a direct buffer, false for one backed by an array
     * @param order the byte order the buffer reads in
     * @return the buffer, positioned at 0, and the number of elements it holds
     * @throws IOException if the source can't be read or ends within an element
     */
    public static Pair<ByteBuffer, Integer> loadData(IStreamSrc src, int elemSize, boolean direct, ByteOrder order)
            throws IOException {
        byte[] bytes;
        try (InputStream in = src.openStream()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length % elemSize != 0) {
            throw new IOException("The data ends within an element of " + elemSize + " bytes.");
        }
        ByteBuffer buff = direct ? ByteBuffer.allocateDirect(bytes.length).put(bytes) : ByteBuffer.wrap(bytes);
        buff.rewind();
        return new Pair<>(buff.order(order), bytes.length / elemSize);
    }
}
