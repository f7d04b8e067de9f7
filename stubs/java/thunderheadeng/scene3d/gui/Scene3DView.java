/*
 * Stand-in for the maker's 3D view (thunderheadeng.scene3d, not to be had): it draws nothing,
 * and its render surface reports that no OpenGL renderer is present.
 */
package thunderheadeng.scene3d.gui;

import thunderheadeng.scene3d.nativebuffered.IRenderSurface;

/** The 3D view, without a renderer. */
public class Scene3DView {

    private final IRenderSurface d_surface = () -> null;

    /** The surface the view draws on. */
    public IRenderSurface getRenderComp() {
        return d_surface;
    }
}
