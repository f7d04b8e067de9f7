/*
 * Stand-in for thunderheadeng.io.TextFileEncoding (the maker's library, not to be had):
 * the text encoding a byte order mark names.
 */
package thunderheadeng.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Optional;

/** A text encoding known by its byte order mark. */
public enum TextFileEncoding {
    UTF_8("UTF-8", 0xEF, 0xBB, 0xBF),
    UTF_16BE("UTF-16BE", 0xFE, 0xFF),
    UTF_16LE("UTF-16LE", 0xFF, 0xFE);

    /** The charset name. */
    public final String name;

    private final int[] d_bom;

    TextFileEncoding(String name, int... bom) {
        this.name = name;
        d_bom = bom;
    }

    /**
     * Reads the byte order mark at the start of the stream, if any, and leaves the stream just
     * past it; without one the stream is left where it was. The stream is a file stream, or one
     * that supports mark and reset.
     */
    public static Optional<TextFileEncoding> read(InputStream in) throws IOException {
        FileChannel ch = in instanceof FileInputStream ? ((FileInputStream) in).getChannel() : null;
        long pos = ch != null ? ch.position() : 0;
        if (ch == null) in.mark(3);
        byte[] head = in.readNBytes(3);
        for (TextFileEncoding e : values()) {
            if (head.length >= e.d_bom.length && matches(head, e.d_bom)) {
                if (ch != null) ch.position(pos + e.d_bom.length);
                else { in.reset(); in.skip(e.d_bom.length); }
                return Optional.of(e);
            }
        }
        if (ch != null) ch.position(pos);
        else in.reset();
        return Optional.empty();
    }

    private static boolean matches(byte[] head, int[] bom) {
        for (int i = 0; i < bom.length; i++) {
            if ((head[i] & 0xFF) != bom[i]) return false;
        }
        return true;
    }
}
