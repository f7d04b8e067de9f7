/*
 * Stand-in for thunderheadeng.image.IImage (the maker's library, not to be had).
 */
package thunderheadeng.image;

import thunderheadeng.io.streamsrc.IStreamSrc;

/** An image, such as a texture, and the file it comes from. */
public interface IImage {

    /** The path of the image's file. */
    String getFilename();

    /** Whether the image's data has been read and is held; reads it if not yet tried. */
    boolean isCached();

    /** Where the image's data is read from. */
    IStreamSrc getSource();

    /** The image in a form that compares and hashes by its content. */
    IImage makeHashable();

    int getWidth();

    int getHeight();

    /**
     * Writes the image to the path, in the format its extension names (PNG otherwise).
     *
     * @param options how to write; no option changes the result here
     */
    void save(String path, int options);
}
