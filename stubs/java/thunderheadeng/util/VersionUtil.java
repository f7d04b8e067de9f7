/*
 * Stand-in for thunderheadeng.util.VersionUtil (the maker's library, not to be had): the
 * Check for Updates dialog frame, the version file read from the update server, and the panel
 * that compares this revision with the server's.
 */
package thunderheadeng.util;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import thunderheadeng.gui.guiDialog;

/** Checks for newer versions of a program. */
public final class VersionUtil {

    private VersionUtil() {
    }

    /** The licence state the update panel reports. */
    public interface ILicenseManager {
        /** Whether a valid licence is registered. */
        boolean isLicenseValid();
    }

    /**
     * The version file on the update server: a JSON object giving each product's latest
     * version by product name, such as {"Product": "2019.1.0215"}.
     */
    public static class URLVersionSource {

        private static final int TIMEOUT_MS = 5000;

        private final String d_url;
        private final String d_product;

        public URLVersionSource(String url, String product) {
            d_url = url;
            d_product = product;
        }

        /** Reads the version file and returns the product's latest version. */
        public String getLatestVersion() throws IOException {
            URLConnection c = new URL(d_url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            String text;
            try (InputStream in = c.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher m = Pattern.compile("\"" + Pattern.quote(d_product) + "\"\\s*:\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IOException("No version of " + d_product + " in " + d_url);
            return m.group(1).trim();
        }
    }

    /** Compares versions such as 2018.2.0730 number by number; a missing number counts as 0. */
    public static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    /**
     * A panel that reads the latest version from the source and says how this revision stands
     * against it: a newer version is available, this one is up to date, or this one is newer.
     */
    public static JPanel buildPanel(ILicenseManager lm, String revision, URLVersionSource source) {
        JPanel p = new JPanel(new GridLayout(0, 1, 0, 4));
        p.add(new JLabel("This version: " + revision));
        try {
            String latest = source.getLatestVersion();
            p.add(new JLabel("Latest version: " + latest));
            int c = compare(revision, latest);
            p.add(new JLabel(c < 0 ? "A newer version (" + latest + ") is available."
                : c == 0 ? "This version is up to date." : "This version is newer than the latest release."));
        } catch (IOException | RuntimeException e) {
            p.add(new JLabel("Could not check for updates: " + e.getMessage()));
        }
        p.add(new JLabel(lm.isLicenseValid() ? "Licence: valid." : "Licence: none registered."));
        return p;
    }

    /**
     * The Check for Updates dialog frame: the update panel, set by init, a check box to check at
     * each start, and a Close button.
     */
    public abstract static class ACheckForUpdatesDlg extends guiDialog {

        private static final long serialVersionUID = 1L;

        /** The update panel, made by init. */
        protected JComponent d_updates;

        /** Whether to check for updates at each start. */
        protected final JCheckBox d_checkOnStartCB = new JCheckBox("Check for updates on start");

        protected ACheckForUpdatesDlg(Window parent, String title, boolean checkOnStart) {
            super(parent, title, 0);
            JButton close = new JButton("Close");
            close.addActionListener(e -> close(RESULT_OK));
            getButtonPanel().add(close);
            getRootPane().setDefaultButton(close);
            init(checkOnStart);
        }

        /** Makes the update panel and lays out the dialog. */
        protected abstract void init(boolean checkOnStart);

        /** Whether the user chose to check at each start. */
        public boolean isCheckOnStart() {
            return d_checkOnStartCB.isSelected();
        }
    }
}
