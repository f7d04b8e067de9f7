/*
 * Stand-in for pyroloader.IPyroPrimProps (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.awt.Color;

/** How a primitive is shown. */
public interface IPyroPrimProps {

    Color getColor();

    /** The surface the primitive shows, or null. */
    IPyroSurface getSurface();

    /** The texture laid over the primitive, or null. */
    PyroTexture getTexture();
}
