/*
 * Stand-in for thunderheadeng.gui.Application (the maker's library, not to be had):
 * the running application, which dialogs ask for their parent window.
 */
package thunderheadeng.gui;

import java.awt.Frame;

import javax.swing.JFrame;

import thunderheadeng.util.TypedProp;

/** The running application; made once, it is what getApp returns. */
public abstract class Application {

    /** Whether the splash screen shows at start. */
    public static final TypedProp<Boolean> PROP_SHOWSPLASH = new TypedProp<>("app.showSplash", true);

    private static Application s_app;

    protected Application() {
        synchronized (Application.class) {
            s_app = this;
        }
    }

    /** The running application, or null before one is made. */
    public static synchronized Application getApp() {
        return s_app;
    }

    /** The main window, or null when the application runs without one. */
    public abstract JFrame getMainFrame();

    /** The window dialogs belong to: the host's window, else the main window; null without any. */
    public abstract Frame getActiveFrame();
}
