package eltabex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBexLM;

import thunderheadeng.util.VersionUtil;

/** The update panel against the update server stand-in, reached through the JVM's HTTP proxy settings. */
public class CheckForUpdatesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File d_versionFile;

	private Process d_server;

	@Before
	public void startServer() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		d_versionFile = tmp.newFile("version.json");
		d_server = new ProcessBuilder("python3", "stubs/updates/update_server.py", d_versionFile.getPath(), "0").start();
		String line = new BufferedReader(new InputStreamReader(d_server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		d_server.destroy();
	}

	/** The texts of the panel the dialog shows, with the server offering the version. */
	private String panelText(String serverVersion) throws Exception {
		Files.writeString(d_versionFile.toPath(), "{\"EltaBex\": \"" + serverVersion + "\"}");
		JPanel p = VersionUtil.buildPanel(EltaBexLM.getInstance(), "2018.2.0730",
			new VersionUtil.URLVersionSource("http://updates.example/version.json", "EltaBex"));
		List<String> texts = new ArrayList<>();
		for (Component c : p.getComponents()) texts.add(((JLabel) c).getText());
		return String.join("\n", texts);
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		String text = panelText("2019.1.0215");
		assertTrue(text, text.contains("A newer version (2019.1.0215) is available."));
		assertTrue(text, text.contains("Licence: none registered."));
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		String text = panelText("2018.2.0730");
		assertTrue(text, text.contains("This version is up to date."));
	}
}
