/*
 * Stand-in for thunderheadeng.image.IImage (the maker's library, not to be had).
 */
package thunderheadeng.image;

/** An image, such as a texture, and the file it comes from. */
public interface IImage {

    /** The path of the image's file. */
    String getFilename();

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
