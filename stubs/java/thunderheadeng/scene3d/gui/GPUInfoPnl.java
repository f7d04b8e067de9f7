/*
 * Stand-in for thunderheadeng.scene3d.gui.GPUInfoPnl (the maker's library, not to be had).
 */
package thunderheadeng.scene3d.gui;

import java.awt.GridLayout;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JPanel;

import thunderheadeng.scene3d.nativebuffered.IRenderSurface;

/** Shows the OpenGL renderer's vendor, name and version, or that there is none. */
public class GPUInfoPnl extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @param info gives the renderer's information, null when there is no renderer
     * @param now whether to ask for it at once (else when the panel is first shown)
     */
    public GPUInfoPnl(Supplier<IRenderSurface.OpenGLInfo> info, boolean now) {
        super(new GridLayout(0, 1));
        if (now) fill(info.get());
        else addHierarchyListener(e -> {
            if (getComponentCount() == 0 && isShowing()) fill(info.get());
        });
    }

    private void fill(IRenderSurface.OpenGLInfo gl) {
        if (gl == null) {
            add(new JLabel("No OpenGL renderer is present."));
        } else {
            add(new JLabel("Vendor: " + gl.vendor));
            add(new JLabel("Renderer: " + gl.renderer));
            add(new JLabel("Version: " + gl.version));
        }
        revalidate();
    }
}
