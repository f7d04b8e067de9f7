/*
 * Drives Help > Check for Updates against a local Python server that the JVM reaches as its HTTP
 * proxy. The test reads the dialog's labels and ticks its check-on-start box. Setup points
 * user.home at a temporary folder and reloads preferences; teardown clears the proxy settings,
 * stops the server and restores user.home.
 */
package eltabex.gui;

import static eltabex.gui.PreferencesDialogTest.button;
import static eltabex.gui.PreferencesDialogTest.find;
import static eltabex.gui.PreferencesDialogTest.onEdt;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroPrefs;
import eltabex.gui.actions.CheckForUpdatesAction;

/** Help > Check for Updates against the update server stand-in, reached through the JVM's HTTP proxy settings. */
public class CheckForUpdatesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	private Process d_server;

	@Before
	public void startServer() throws Exception {
		// Without a display the test is skipped, not failed. d_home and d_server then stay null,
		// which the null checks in teardown allow for.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroPrefs.reload();
		File versionFile = tmp.newFile("version.json");
		// The version the server is given is the one the dialog must report as newer.
		Files.writeString(versionFile.toPath(), "{\"EltaBex\": \"2019.1.0215\"}");
		d_server = new ProcessBuilder("python3", "stubs/updates/update_server.py", versionFile.getPath(), "0").start();
		// readLine blocks until the server prints its first line, whose last word becomes the
		// proxy port.
		String line = new BufferedReader(new InputStreamReader(d_server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (d_server != null) d_server.destroy();
		if (d_home != null) System.setProperty("user.home", d_home);
	}

	@Test(timeout = 60000)
	public void newerVersionIsOfferedAndCheckOnStartKept() throws Exception {
		List<String> texts = new ArrayList<>();
		// The timer is started before show, because the dialog is read and closed from inside the
		// timer while show runs. The timer stops itself on finding the dialog.
		onEdt(() -> {
			// reads the dialog's texts, ticks check on start and closes it
			Timer close = new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof PyroCheckForUpdatesDlg && w.isShowing()) {
						((Timer) e.getSource()).stop();
						PyroCheckForUpdatesDlg dlg = (PyroCheckForUpdatesDlg) w;
						for (JLabel l : find(dlg, JLabel.class, new ArrayList<>())) texts.add(l.getText());
						button(dlg, "Check for updates on start").setSelected(true);
						dlg.close(0);
					}
				}
			});
			close.start();
			CheckForUpdatesAction.show(null);
		});
		assertTrue(texts.toString(), texts.contains("A newer version (2019.1.0215) is available."));
		assertTrue(texts.toString(), texts.contains("Licence: none registered."));
		// The ticked box must still be set in preferences after close(0).
		assertTrue(PyroPrefs.getBoolean(CheckForUpdatesAction.CHECK_ON_START));
	}
}
