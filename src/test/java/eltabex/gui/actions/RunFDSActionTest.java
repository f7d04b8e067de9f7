/*
 * Exercises RunFDSAction's check, export and simulate steps on the flame-condition case plus an
 * end time, answering every validation prompt with one fixed answer. user.home points at a
 * temporary folder, and the FDS and viewer locations point at executables under the working
 * directory. Objects the action selects are collected into one list, and lines of process output
 * into another.
 */
package eltabex.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.v6.parsers.FDS6Parser;

public class RunFDSActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<IPyroObject> d_selected = new ArrayList<>();

	private final List<String> d_output = new ArrayList<>();

	private final String d_home = System.getProperty("user.home");

	@Before
	public void standIns() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		PyroPrefs.reload();
		PyroPrefs.setFDSLoc("location", new File("stubs/fds/fds").getAbsolutePath());
		PyroPrefs.setFDSLoc("sv.location", new File("stubs/viewer/smokeview").getAbsolutePath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", d_home);
	}

	/** The action, answering each prompt as given. */
	private RunFDSAction action(ARunFDSValidation.Answer answer) {
		// Overriding ask means no prompt is shown. The second constructor argument receives the
		// objects the action selects.
		return new RunFDSAction(null, d_selected::addAll) {
			@Override
			protected ARunFDSValidation.Answer ask(ARunFDSValidation.Prompt prompt) {
				return answer;
			}
		};
	}

	private static PyroMod model() throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(FlameConditionValidationTest.CASE + "&TIME T_END=20. /\n", m);
		return m;
	}

	@Test
	public void cancelStopsAndOkSelects() throws Exception {
		PyroMod m = model();
		// CANCEL stops the run without selecting anything.
		assertFalse(action(ARunFDSValidation.Answer.CANCEL).check(m));
		assertTrue(d_selected.isEmpty());
		// OK also stops the run, but it selects the five objects that the flame-condition check
		// flags for this case.
		assertFalse(action(ARunFDSValidation.Answer.OK).check(m));
		assertEquals(5, d_selected.size());
	}

	@Test
	public void ignoreRunsFDSAndTheViewer() throws Exception {
		PyroMod m = model();
		RunFDSAction a = action(ARunFDSValidation.Answer.IGNORE);
		// IGNORE lets the check pass despite the flagged objects.
		assertTrue(a.check(m));
		File fds = a.export(m, new File(tmp.getRoot(), "room.ebx"));
		// The FDS file is written beside the model file, with its .ebx name changed to .fds.
		assertEquals(new File(tmp.getRoot(), "room.fds"), fds);
		// An exit result of 0 is expected, and each output line is added to d_output.
		assertEquals(0, a.simulate(fds, d_output::add));
		// The CHID is the file name without its extension.
		assertTrue(new String(Files.readAllBytes(fds.toPath()), "UTF-8").contains("CHID='room'"));
		// FDS ran on the exported case, then the viewer on its results
		assertTrue(new File(tmp.getRoot(), "room.out").isFile());
		assertTrue(d_output.stream().anyMatch(l -> l.endsWith(" room.smv")));
	}
}
