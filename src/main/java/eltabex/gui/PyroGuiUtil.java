package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Images and layout helpers of the program's windows. */
public final class PyroGuiUtil {

	/** The folder of the program's images among its resources. */
	private static final String IMAGES = "/eltabex/gui/images/";

	private PyroGuiUtil() {}

	/** An icon of the toolkit's set, such as "Open16.gif"; null when there is no such image. */
	public static Icon loadTeciIcon(String name) {
		// The toolkit's icons are looked up in the same folder as the program's own, so both names
		// resolve alike.
		return loadEltaBexIcon(name);
	}

	/** An image of the program, such as "PyroSplash2.jpg"; null when there is no such image. */
	public static Icon loadEltaBexIcon(String name) {
		URL url = PyroGuiUtil.class.getResource(IMAGES + name);
		return url == null ? null : new ImageIcon(url);
	}

	/** The text as an HTML label: markup characters escaped, line breaks kept. */
	public static String encodeToHtmlLabel(String text) {
		// The ampersand is escaped first, so the entities written for < and > aren't escaped
		// again: "a<b" gives "a&lt;b", not "a&amp;lt;b".
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html>" + s.replace("\n", "<br>") + "</html>";
	}

	/** The size a tabbed pane needs to show the largest of the panels as a tab. */
	public static Dimension determineMinimumTabbedPaneSize(Component... panels) {
		Dimension max = new Dimension();
		for (Component p : panels) {
			Dimension d = p.getPreferredSize();
			max.width = Math.max(max.width, d.width);
			max.height = Math.max(max.height, d.height);
		}
		// A tab holding a panel of the largest width and the largest height adds the pane's tab
		// strip and borders to that size. With no panels the panel is 0 by 0.
		JPanel probe = new JPanel();
		probe.setPreferredSize(max);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("X", probe);
		return tabs.getPreferredSize();
	}
}
