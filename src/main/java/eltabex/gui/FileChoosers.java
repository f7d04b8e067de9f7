package eltabex.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import eltabex.Intl;

/** The file choosers of the program; each starts in the folder of the last file chosen. */
public class FileChoosers {

	private File d_lastDir;

	/**
	 * Asks for an existing file.
	 *
	 * @param start the file or folder to start at, or null
	 * @param extDescs pairs of an extension and its description, such as {"fds", "FDS Files"};
	 *            "exe" also takes any executable file
	 * @return the file chosen, or null when cancelled
	 */
	public File getOpenFile(Component parent, File start, String[] extDescs) {
		JFileChooser fc = newChooser(start, extDescs);
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
		// The folder is remembered so the next chooser starts there.
		d_lastDir = fc.getSelectedFile().getParentFile();
		return fc.getSelectedFile();
	}

	/**
	 * Asks for a file to write, adding the first extension when the name has none, and asks before
	 * replacing a file.
	 *
	 * @return the file chosen, or null when cancelled
	 */
	public File getSaveFile(Component parent, File start, String[] extDescs) {
		JFileChooser fc = newChooser(start, extDescs);
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
		File f = fc.getSelectedFile();
		// The extension is added only when the name has no dot. Example: "model" with {"fds", ...}
		// becomes "model.fds", and "plan.v2" is kept as it is.
		if (extDescs.length > 0 && !f.getName().contains(".")) f = new File(f.getPath() + "." + extDescs[0]);
		d_lastDir = f.getParentFile();
		// Answering No returns null as if cancelled. d_lastDir is already updated by then.
		if (f.exists() && JOptionPane.showConfirmDialog(parent, String.format(Intl.intl("%s exists. Replace it?"), f.getName()),
				Intl.intl("Save"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return null;
		}
		return f;
	}

	private JFileChooser newChooser(File start, String[] extDescs) {
		JFileChooser fc = new JFileChooser(d_lastDir);
		// An empty path counts as no start.
		if (start != null && start.getPath().length() > 0) {
			if (start.isDirectory()) fc.setCurrentDirectory(start);
			else fc.setSelectedFile(start.getAbsoluteFile());
		}
		// The i + 1 bound ignores a trailing extension without a description.
		for (int i = 0; i + 1 < extDescs.length; i += 2) {
			String ext = extDescs[i], desc = extDescs[i + 1];
			fc.addChoosableFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Folders always pass so the user can move through them. The name is
					// lowercased, so a match needs ext given in lowercase.
					return f.isDirectory() || f.getName().toLowerCase().endsWith("." + ext)
						|| ("exe".equals(ext) && f.canExecute());
				}

				@Override
				public String getDescription() {
					return desc + " (*." + ext + ")";
				}
			});
		}
		// Index 0 is the chooser's own "All Files" filter, so index 1 makes the first given
		// extension the filter shown.
		if (fc.getChoosableFileFilters().length > 1) fc.setFileFilter(fc.getChoosableFileFilters()[1]);
		return fc;
	}
}
