/*
 * Stand-in for pyroloader.PyroLoadOptions (the results viewer's loader interface, not to be had).
 */
package pyroloader;

import java.awt.Frame;
import java.io.File;

/** How the results viewer asks for a model to be loaded. */
public class PyroLoadOptions {

    private final String d_appName;

    private final File d_installDir;

    private final Frame d_activeFrame;

    private final boolean d_cutHoles;

    private final boolean d_includeDisabled;

    /**
     * @param appName the name of the host program
     * @param installDir the folder the host program is installed in, or null
     * @param activeFrame the host's window, or null for none
     * @param cutHoles whether holes are cut out of the obstructions shown
     * @param includeDisabled whether disabled objects are shown too
     */
    public PyroLoadOptions(String appName, File installDir, Frame activeFrame, boolean cutHoles,
            boolean includeDisabled) {
        d_appName = appName;
        d_installDir = installDir;
        d_activeFrame = activeFrame;
        d_cutHoles = cutHoles;
        d_includeDisabled = includeDisabled;
    }

    public String getAppName() {
        return d_appName;
    }

    public File getInstallDir() {
        return d_installDir;
    }

    public Frame getActiveFrame() {
        return d_activeFrame;
    }

    public boolean cutHoles() {
        return d_cutHoles;
    }

    public boolean includeDisabled() {
        return d_includeDisabled;
    }
}
