/*
 * Stand-in for pyroloader.IPyroSurface (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.awt.Color;

/** A boundary condition of the model, as it is shown. */
public interface IPyroSurface {

    String getName();

    Color getColor();

    /** The texture, or null. */
    PyroTexture getTexture();
}
