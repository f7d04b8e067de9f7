/*
 * Saves a parsed FDS model to a model file, reads it back, and compares both the objects and the
 * rendered FDS text. Other tests build files by hand to check how the loader treats a newer
 * revision, plain text, and files in older layouts. Each hand-built file starts with a format
 * code, a version number and a revision string written through an ObjectOutputStream, followed by
 * serialized objects. user.home is pointed at a temporary folder for each test.
 */
package eltabex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.PyroMod;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.Obstruction;
import eltabex.io.extloader.DataStore;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.v6.parsers.FDS6Parser;
import eltabex.io.fds.v6.renderers.FDS6Renderer;

import pyroloader.PyroLoadOptions;

import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

public class ModelFileTest {

	/** Species, a reaction, an initial region, an obstruction and a record kept as text. */
	private static final String FDS = "&MESH ID='M1', IJK=10,10,10, XB=0,1,0,1,0,1 /\n"
		+ "&SPEC ID='MY_GAS', MW=30. /\n"
		+ "&REAC ID='R1', FUEL='PROPANE', SOOT_YIELD=0.01 /\n"
		+ "&INIT ID='HOT', XB=0,0.5,0,0.5,0,0.5, TEMPERATURE=100., SPEC_ID='MY_GAS', MASS_FRACTION=0.1 /\n"
		+ "&OBST ID='BOX', XB=0.2,0.4,0.2,0.4,0,0.2 /\n"
		+ "&OBST ID='OFF', XB=0.6,0.8,0.6,0.8,0,0.2 /\n"
		+ "&ZZZZ NOTE='kept as it is' /\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String d_home;

	@Before
	public void setUp() {
		d_home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", d_home);
	}

	/** The FDS file of the model, from its first section on (past the date). */
	private String export(PyroMod m, String dir) throws Exception {
		// newFolder throws if the folder already exists, so each call needs its own name. If the
		// text has no "-----" marker, indexOf gives -1 and substring throws.
		File f = new File(tmp.newFolder(dir), "case.fds");
		new FDS6Renderer(m, new FDSRenderProps()).renderFile(f);
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		return text.substring(text.indexOf("-----"));
	}

	@Test
	public void savedModelOpensEqual() throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(FDS, m);
		File f = tmp.newFile("case.ebx");
		// The file is saved in the current layout, which is read back below as version 16.
		m.save(f);

		PyroMod back = new PyroMod();
		try (EltaBexObjectInputStream is = new EltaBexObjectInputStream(new FileInputStream(f))) {
			assertFalse(is.isNewer());
			assertTrue(is.canOpenVersion());
			assertEquals(16, is.getVersion());
			back.openModel(is, true);
			assertTrue(is.getWarnings().isEmpty());
		}
		assertNotNull(back.getExSpecList().get("MY_GAS"));
		assertEquals("R1", back.getReactions().getActiveReactions().get(0).getName());
		InitRegion hot = (InitRegion) back.getObstructions().get("HOT");
		// The region's species key must be the same object that the reopened species list holds,
		// not a separate equal one.
		assertSame(back.getExSpecList().get("MY_GAS"), hot.getExtraSpecies().keySet().iterator().next());
		assertTrue(back.getObstructions().get("BOX") instanceof Obstruction);
		// The unknown ZZZZ record is kept as text, without its line break.
		assertTrue(back.getUnprocessedRecords().contains("&ZZZZ NOTE='kept as it is' /"));
		// Rendering the original and the reopened model must give the same FDS text after the
		// header.
		assertEquals(export(m, "before"), export(back, "after"));
	}

	/** Writes a file header, then the objects. */
	private static void writeFile(File f, int version, String revision, Object... objs) throws IOException {
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f))) {
			// The loader reads the header in this order, so a change here must match
			// EltaBexObjectInputStream.
			os.write(EltaBexObjectInputStream.FORMAT_CODE);
			os.writeInt(version);
			os.writeObject(revision);
			for (Object o : objs) os.writeObject(o);
		}
	}

	@Test
	public void newerRevisionIsRefused() throws Exception {
		File f = tmp.newFile("newer.ebx");
		// Version 16 is readable, but the revision string is reported as newer, so reading fails
		// with a message naming that revision.
		writeFile(f, 16, "2031.1.0101", new PyroDataContainer(new ArrayList<>()));
		try {
			new DataStore().readEltaBex(f.getPath(), new PyroLoadOptions("test", null, null, true, false));
			// This line is reached only if no exception was thrown. AssertionError is not an
			// IOException, so the catch below does not swallow it.
			throw new AssertionError("read");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("This file was created with EltaBex 2031.1.0101, which is newer"));
		}
	}

	@Test
	public void textFileIsNoModelFile() throws Exception {
		File f = tmp.newFile("notes.ebx");
		// Plain text lacks the header and is refused with a fixed message.
		Files.write(f.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
		IOException e = assertThrows(IOException.class,
			() -> new DataStore().readEltaBex(f.getPath(), new PyroLoadOptions("test", null, null, true, false)));
		assertEquals("This is not an EltaBex model file.", e.getMessage());
	}

	@Test
	public void legacyFilesAreReadThroughTheirReaders() throws Exception {
		PyroMod m = new PyroMod();
		new FDS6Parser().parseBuffer(FDS, m);
		List<Object> objs = new ArrayList<>(m.getLists());
		// An object that has no place in a model is added to the old-layout file, to check that it
		// is skipped with one warning.
		objs.add("no model object");
		File f2006 = tmp.newFile("2006.ebx"), f2012 = tmp.newFile("2012.ebx");
		writeFile(f2006, 5, "2006.2.0001", objs.toArray());
		writeFile(f2012, 21, "2012.1.0001", new PyroDataContainer(m.getLists(), "&ZZZZ /", 90));
		for (File f : new File[] { f2006, f2012 }) {
			DataStore store = new DataStore();
			store.readEltaBex(f.getPath(), new PyroLoadOptions("test", null, null, true, false));
			assertNotNull(store.getModel().getObstructions().get("BOX"));
			// The 2006-layout file was written without unprocessed-record text, so the records
			// come back empty; the 2012 container holds "&ZZZZ /".
			assertEquals(f == f2006 ? "" : "&ZZZZ /", store.getModel().getUnprocessedRecords());
		}

		// what has no place in the model is left out with a warning row
		eltabex.legacy_2006_2.PyroMod legacy = new eltabex.legacy_2006_2.PyroMod();
		try (eltabex.legacy_2006_2.EltaBexObjectInputStream is = new eltabex.legacy_2006_2.EltaBexObjectInputStream(
				new FileInputStream(f2006))) {
			legacy.openModel(is, true);
		}
		WarningReport<Warning> wr = new WarningReport<>();
		PyroMod back = new PyroMod();
		// The skipped String shows up as the only warning, with the file name and the class name
		// as its source.
		back.fromLegacy("2006.ebx", legacy, wr);
		assertEquals(1, wr.getWarnings().size());
		assertEquals("2006.ebx: String", wr.getWarnings().get(0).source);
		assertNotNull(back.getReactions().get("R1"));
	}
}
