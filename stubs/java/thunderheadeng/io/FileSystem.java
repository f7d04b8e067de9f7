/*
 * Stand-in for thunderheadeng.io.FileSystem (the maker's library, not to be had).
 */
package thunderheadeng.io;

import java.io.FileInputStream;

import thunderheadeng.io.streamsrc.IStreamSrc;

/** The local file system. */
public final class FileSystem {

    public static final FileSystem INSTANCE = new FileSystem();

    private FileSystem() {}

    /**
     * The source of the file's data.
     *
     * @param flags how the file is used; the local file system reads every file the same way
     */
    public IStreamSrc getStreamSrc(String path, int flags) {
        return () -> new FileInputStream(path);
    }
}
