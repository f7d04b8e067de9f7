/*
 * Stand-in for thunderheadeng.scene3d.nativebuffered.IRenderSurface (the maker's library, not to
 * be had): the 3D renderer is not rebuilt, so no surface has an OpenGL renderer.
 */
package thunderheadeng.scene3d.nativebuffered;

/** A surface the 3D view draws on. */
public interface IRenderSurface {

    /** What the OpenGL driver reports of itself. */
    final class OpenGLInfo {
        public final String vendor, renderer, version;

        public OpenGLInfo(String vendor, String renderer, String version) {
            this.vendor = vendor;
            this.renderer = renderer;
            this.version = version;
        }
    }

    /** The OpenGL renderer's information, or null when no OpenGL renderer is present. */
    OpenGLInfo getOpenGLInfo();
}
