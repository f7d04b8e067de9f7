/*
 * Stand-in for thunderheadeng.io.streamsrc.IStreamSrc (the maker's library, not to be had).
 */
package thunderheadeng.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;

/** Where data can be read from, as often as needed. */
public interface IStreamSrc {

    /** A new stream over the data; the caller closes it. */
    InputStream openStream() throws IOException;
}
