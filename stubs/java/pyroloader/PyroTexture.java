/*
 * Stand-in for pyroloader.PyroTexture (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.awt.Color;

/** A texture image and how it is laid over faces. */
public class PyroTexture {

    /** How the image combines with the faces' colour. */
    public enum Mode { BLEND, DECAL, MODULATE, REPLACE }

    /** What shows past the image's edges. */
    public enum Wrap { CLAMP, CLAMP_TO_EDGE, REPEAT }

    public final String filename;

    /** The name of the set of texture coordinates used. */
    public final String uvSet;

    public final Mode mode;

    public final Wrap wrap;

    public final Color borderColor;

    /** The image file's bytes, or null when they couldn't be read. */
    public final byte[] data;

    public PyroTexture(String filename, String uvSet, Mode mode, Wrap wrap, Color borderColor, byte[] data) {
        this.filename = filename;
        this.uvSet = uvSet;
        this.mode = mode;
        this.wrap = wrap;
        this.borderColor = borderColor;
        this.data = data;
    }
}
