package eltabex.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import eltabex.Intl;
import eltabex.PyroPrefs;

/** The recent files menu: the files last opened, saved or imported, newest first, kept in the preferences. */
public class MRUMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private final List<File> d_files = new ArrayList<>();

	private int d_numItems;

	private Consumer<File> d_opener = f -> {};

	public MRUMenu() {
		super(Intl.intl("Recent Files"));
		d_numItems = PyroPrefs.getInt(PyroPrefs.MRU_COUNT);
		// Empty pieces are skipped, so an empty preference gives an empty list.
		for (String path : PyroPrefs.instance().get(PyroPrefs.MRU_FILES).split(File.pathSeparator)) {
			if (!path.isEmpty()) d_files.add(new File(path));
		}
		update();
	}

	/** Sets what choosing a file does. */
	public void setOpener(Consumer<File> opener) {
		d_opener = opener;
	}

	/** The most files listed. */
	public int getNumMenuItems() {
		return d_numItems;
	}

	/** Sets the most files listed and drops those past it. */
	public void setNumMenuItems(int n) {
		d_numItems = n;
		PyroPrefs.put(PyroPrefs.MRU_COUNT, n);
		update();
	}

	/** Puts the file first and saves the list. */
	public void addFile(File f) {
		// The absolute form is removed first, so a file opened again moves to the top instead of
		// showing twice.
		d_files.remove(f.getAbsoluteFile());
		d_files.add(0, f.getAbsoluteFile());
		update();
		PyroPrefs.save();
	}

	/**
	 * Trims the list to the count, rebuilds the items and stores the paths joined by the path
	 * separator; an empty list disables the menu.
	 */
	private void update() {
		while (d_files.size() > d_numItems) d_files.remove(d_files.size() - 1);
		StringBuilder paths = new StringBuilder();
		removeAll();
		for (File f : d_files) {
			if (paths.length() > 0) paths.append(File.pathSeparator);
			paths.append(f.getPath());
			// Items are numbered from 1 in list order.
			JMenuItem item = new JMenuItem((getItemCount() + 1) + " " + f.getName());
			item.setToolTipText(f.getPath());
			item.addActionListener(e -> d_opener.accept(f));
			add(item);
		}
		PyroPrefs.put(PyroPrefs.MRU_FILES, paths.toString());
		setEnabled(!d_files.isEmpty());
	}
}
