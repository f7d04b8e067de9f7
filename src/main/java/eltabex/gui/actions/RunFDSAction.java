package eltabex.gui.actions;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

/**
 * Analysis > Run FDS: checks the model, saves it when the preferences ask to, exports it as an
 * FDS file beside the model file, runs FDS on it showing its output, and then the results viewer.
 */
public class RunFDSAction {

	/** The preference key of the FDS executable's path. */
	private static final String FDS_LOC = "location";

	/** The preference key of the results viewer's path. */
	private static final String VIEWER_LOC = "sv.location";

	/** The checks made before a run, in turn. */
	private final ARunFDSValidation[] d_validations = { new FlameConditionValidation() };

	private final Window d_owner;

	/** Selects the objects a check returned, in the main window. */
	private final Consumer<Collection<IPyroObject>> d_select;

	public RunFDSAction(Window owner, Consumer<Collection<IPyroObject>> select) {
		d_owner = owner;
		d_select = select;
	}

	/**
	 * Runs the checks and exports the model; unless stopped, runs FDS and the results viewer in
	 * the background, their output in a window.
	 */
	public void start(PyroMod model, File modelFile) throws IOException {
		// When a check stops the run, the model is neither saved nor exported.
		if (!check(model)) return;
		// Exporting runs on the calling thread, before the output window opens. An IOException
		// from it reaches the caller, and nothing is started.
		File fds = export(model, modelFile);
		Consumer<String> out = showOutput(fds.getName());
		// FDS and the viewer are waited for off the event thread, so the windows stay responsive
		// during a run.
		Thread t = new Thread(() -> {
			try {
				simulate(fds, out);
			} catch (IOException e) {
				out.accept(Intl.intl("Error") + ": " + e.getMessage());
			} catch (InterruptedException e) {
				out.accept(Intl.intl("Stopped."));
			}
		}, "FDS run");
		// A daemon thread doesn't keep the program running when it quits.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs each check in turn; on a failed one the user chooses: OK selects the objects found
	 * and stops, Ignore goes on, Cancel stops.
	 *
	 * @return whether the run goes on
	 */
	public boolean check(PyroMod model) {
		for (ARunFDSValidation v : d_validations) {
			Collection<IPyroObject> bad = v.validateModel(EltaBex.getApp(), model);
			if (bad.isEmpty()) continue;
			ARunFDSValidation.Answer answer = ask(v.getPrompt(d_owner, bad.size()));
			if (answer == ARunFDSValidation.Answer.OK) d_select.accept(bad);
			// OK and Cancel both stop the run, and the later checks aren't made.
			if (answer != ARunFDSValidation.Answer.IGNORE) return false;
		}
		return true;
	}

	/** The user's answer to the prompt of a failed check. */
	protected ARunFDSValidation.Answer ask(ARunFDSValidation.Prompt prompt) {
		// A subclass can override this to answer without showing a dialog.
		return prompt.show();
	}

	/**
	 * Saves the model to its file when the preferences ask to, and writes it as
	 * &lt;model&gt;.fds beside that file.
	 *
	 * @return the FDS file
	 */
	public File export(PyroMod model, File modelFile) throws IOException {
		// The save comes before the export, so with the preference on, both files come from the
		// same state.
		if (PyroPrefs.getBoolean(PyroPrefs.AUTOSAVE_ON_RUN_FDS)) model.save(modelFile);
		String name = modelFile.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is dropped, and a leading dot isn't taken as one: "case.v2.dat"
		// gives "case.v2.fds", ".dat" gives ".dat.fds", "case" gives "case.fds".
		File fds = new File(modelFile.getAbsoluteFile().getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".fds");
		new FDS6Renderer(model, EltaBex.getApp().getFDSRenderProps()).renderFile(fds);
		return fds;
	}

	/**
	 * Runs the FDS executable of the preferences on the file, in its folder, and waits for it;
	 * when it completes and the preferences ask to, runs the results viewer on its results.
	 *
	 * @param out takes each line of output
	 * @return the exit code of FDS
	 */
	public int simulate(File fdsFile, Consumer<String> out) throws IOException, InterruptedException {
		File dir = fdsFile.getAbsoluteFile().getParentFile();
		String exe = PyroPrefs.getFDSLoc(FDS_LOC, true);
		if (exe == null || exe.isEmpty()) throw new IOException(Intl.intl("No FDS executable is set in Preferences."));
		// FDS runs in the file's folder and gets only the file name, so it writes its results
		// beside the file.
		int code = runProcess(new ProcessBuilder(exe, fdsFile.getName()).directory(dir), out);
		out.accept(String.format(Intl.intl("FDS ended with exit code %d."), code));
		// The viewer runs only when FDS exits with 0 and the preference is on. Its output goes to
		// the same window, and the code returned is still FDS's.
		if (code == 0 && PyroPrefs.getBoolean(PyroPrefs.PREF_RUNSV)) {
			String viewer = PyroPrefs.getFDSLoc(VIEWER_LOC, true);
			if (viewer == null || viewer.isEmpty()) {
				out.accept(Intl.intl("No results viewer is set in Preferences."));
			} else {
				// The viewer is given the .smv file named after the chid of the FDS file.
				String smv = new FDSRenderer.Filenames(fdsFile).chid + ".smv";
				runProcess(new ProcessBuilder(viewer, smv).directory(dir), out);
			}
		}
		return code;
	}

	/** Runs the process, handing on each line of its output, and waits for it to end. */
	private static int runProcess(ProcessBuilder pb, Consumer<String> out) throws IOException, InterruptedException {
		// Error output is merged into standard output, so one reader drains both. Reading only one
		// could leave the process blocked on a full pipe of the other.
		Process p = pb.redirectErrorStream(true).start();
		// Closing its input tells the process no input will come, so it never waits for any.
		p.getOutputStream().close();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			// Lines are read until the process closes its output; only then is its end awaited.
			for (String line; (line = r.readLine()) != null; ) out.accept(line);
		}
		return p.waitFor();
	}

	/** Opens a window that shows the lines handed to the returned consumer, from any thread. */
	private Consumer<String> showOutput(String title) {
		JTextArea text = new JTextArea(24, 90);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JDialog dlg = new JDialog(d_owner, Intl.intl("FDS Output") + " - " + title);
		dlg.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		dlg.pack();
		dlg.setLocationRelativeTo(d_owner);
		dlg.setVisible(true);
		// Lines come from the run thread, so each is appended on the event thread, in the order
		// they arrive.
		return line -> SwingUtilities.invokeLater(() -> text.append(line + "\n"));
	}
}
