/*
 * Parses an FDS input file into a model, then handles the parser's warnings. With no warnings the
 * import succeeds. A non-interactive or headless run prints the report to standard output and
 * accepts it. Otherwise a scrolling dialog lets the user accept or cancel.
 */
package eltabex.io;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.v6.parsers.FDS6Parser;

/** Imports an FDS input file into a model. */
public final class ImportFDSFile {

	private ImportFDSFile() {}

	/** Reads the file into addTo (null: the model); false when the user cancels at the warning report. */
	public static boolean readFDSFile(Component parent, PyroMod addTo, String filename, PyroMod model, boolean interactive)
			throws IOException, FDSParseException {
		// When addTo is null, model is passed as both the source model and the target.
		FDSParseResult res = new FDS6Parser().parseFile(filename, model, addTo != null ? addTo : model);
		if (res.warningReport.isEmpty()) return true;
		String report = res.warningReport.prepareReport();
		// No dialog can be shown here, so the report is printed and the import counts as accepted.
		if (!interactive || GraphicsEnvironment.isHeadless()) {
			System.out.println(Intl.intl("Import warnings:"));
			System.out.println(report);
			return true;
		}
		JTextArea text = new JTextArea(report, 20, 80);
		text.setEditable(false);
		int choice = JOptionPane.showConfirmDialog(parent, new JScrollPane(text),
			Intl.intl("FDS Import Warnings"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		return choice == JOptionPane.OK_OPTION;
	}
}
