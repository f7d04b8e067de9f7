package eltabex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.TypedProp;

/**
 * The user's preferences, kept in the properties file .eltabex/prefs.properties in the user's
 * home folder (the system property user.home, read anew on each access). Values set are held in
 * memory until save writes them.
 */
public final class PyroPrefs implements IPropertySet {

	/** A preference of a value with a unit, kept as a number in its store unit. */
	public static class UDProp extends TypedProp<Double> {

		/** The unit the value is kept in. */
		public final Unit<?> d_storeUnit;

		/**
		 * The value is read in storeUnit. For example, 600 with SI.SECOND is ten minutes.
		 */
		public UDProp(String name, double def, Unit<?> storeUnit) {
			super(name, def);
			d_storeUnit = storeUnit;
		}
	}

	/**
	 * The instance holds no state of its own. The properties and their file are static.
	 */
	private static final PyroPrefs INSTANCE = new PyroPrefs();

	private PyroPrefs() {}

	/** Include mesh boundaries in CAD files (GE1 and results geometry). */
	public static final TypedProp<Boolean> RESULTS_MESHBOUNDS = new TypedProp<>("results.meshBounds", false);

	/** Write the GE1 file for Smokeview beside the FDS file. */
	public static final TypedProp<Boolean> RESULTS_WRITEGE1 = new TypedProp<>("results.writeGE1", true);

	/** Smokeview shows the GE1 geometry in place of the blocks. */
	public static final TypedProp<Boolean> RESULTS_DISPLAYGE1 = new TypedProp<>("results.displayGE1", false);

	/** Write the results geometry file beside the FDS file. */
	public static final TypedProp<Boolean> RESULTS_WRITEPYROGEOM = new TypedProp<>("results.writePyroGeom", true);

	/** Write the Smokeview settings (.ini) beside the FDS file. */
	public static final TypedProp<Boolean> RESULTS_WRITESMVINI = new TypedProp<>("results.writeSmvIni", true);

	/** Write the views file for the results viewer. */
	public static final TypedProp<Boolean> RESULTS_WRITEVIEWS = new TypedProp<>("results.writeViews", true);

	/** Write the floors file for the results viewer. */
	public static final TypedProp<Boolean> RESULTS_WRITEFLOORS = new TypedProp<>("results.writeFloors", true);

	/** How far tessellated edges may stray from curves, in metres. */
	public static final TypedProp<Double> DISPLAY_EDGE_ERROR = new TypedProp<>("display.edgeError", 0.1);

	/** How far tessellated faces may stray from curved faces, in metres. */
	public static final TypedProp<Double> DISPLAY_FACE_ERROR = new TypedProp<>("display.faceError", 0.1);

	/** Whether FDS numbers are written for easy reading (else in scientific form). */
	public static final TypedProp<Boolean> FDSFormatGeneral = new TypedProp<>("fds.format.general", true);

	/** The significant digits of FDS numbers written for easy reading. */
	public static final TypedProp<Integer> FDSFormatGenPrecision = new TypedProp<>("fds.format.precision", 6);

	/** The FDS version written for, as major.minor. */
	public static final TypedProp<String> FDS_COMPABILITY = new TypedProp<>("fds.compability", Version.FDS_DESIGN.toString());

	/** The number of recent files the File menu lists. */
	public static final TypedProp<Integer> MRU_COUNT = new TypedProp<>("mru.count", 8);

	/** The recent files, newest first, separated by the path separator. */
	public static final TypedProp<String> MRU_FILES = new TypedProp<>("mru.files", "");

	public static final TypedProp<Float> RECORD_VIEW_FONTSIZE = new TypedProp<>("recordView.fontSize", 12f);

	public static final TypedProp<Boolean> SYNTAX_HIGHLIGHT_ENABLE = new TypedProp<>("recordView.syntaxHighlight", true);

	public static final TypedProp<Boolean> PREF_USEAUTOSAVE = new TypedProp<>("autosave.enabled", false);

	/** The time between autosaves, kept in seconds. */
	public static final UDProp PREF_AUTOSAVE_INTERVAL = new UDProp("autosave.interval", 600, SI.SECOND);

	public static final TypedProp<Boolean> PREF_CREATE_BACKUP_ON_OPEN = new TypedProp<>("open.backup", false);

	public static final TypedProp<Boolean> PREF_RECORD_PREVIEW = new TypedProp<>("recordPreview", true);

	public static final TypedProp<Boolean> AUTOSAVE_ON_RUN_FDS = new TypedProp<>("fds.autosaveOnRun", false);

	/** Start the results viewer when an FDS run completes. */
	public static final TypedProp<Boolean> PREF_RUNSV = new TypedProp<>("fds.runResults", true);

	public static final TypedProp<Boolean> PREF_DRAWCOLORBUFFER = new TypedProp<>("render.colorBuffer", false);

	public static final TypedProp<Boolean> PREF_DRAWDEPTHBUFFER = new TypedProp<>("render.depthBuffer", false);

	public static final TypedProp<Boolean> PREF_USEVERTEXBUFFERS = new TypedProp<>("render.vertexBuffers", true);

	/** Scene geometry drawn with hardware shaders (else the compatibility renderer). */
	public static final TypedProp<Boolean> PREF_SCENESHADERS = new TypedProp<>("render.sceneShaders", true);

	/** The preferences read, and the file they were read from. */
	private static Properties s_props;

	private static File s_file;

	/** The preferences, as a property set. */
	public static PyroPrefs instance() {
		return INSTANCE;
	}

	public static boolean getBoolean(TypedProp<Boolean> prop) {
		return INSTANCE.get(prop);
	}

	public static int getInt(TypedProp<Integer> prop) {
		return INSTANCE.get(prop);
	}

	public static float getFloat(TypedProp<Float> prop) {
		return INSTANCE.get(prop);
	}

	public static double getDouble(TypedProp<Double> prop) {
		return INSTANCE.get(prop);
	}

	public static UnitDouble getUnitDouble(UDProp prop) {
		return new UnitDouble(INSTANCE.get(prop), prop.d_storeUnit);
	}

	/**
	 * The path of an executable, by its key: "location" for FDS, "sv.location" for the results
	 * viewer. When none is set and useDefault is, the program of that name on the PATH, if any.
	 */
	public static String getFDSLoc(String key, boolean useDefault) {
		// A set path wins even when no file is there. When useDefault is false, an unset path
		// gives null.
		String loc = raw("fds." + key);
		if (loc != null || !useDefault) return loc;
		// Keys starting with "sv", such as "sv.location", look for smokeview. Any other key looks
		// for fds.
		String exe = key.startsWith("sv") ? "smokeview" : "fds";
		// Empty PATH entries are skipped. The name is matched as it is, with no extension added.
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			File f = new File(dir, exe);
			if (!dir.isEmpty() && f.isFile() && f.canExecute()) return f.getAbsolutePath();
		}
		return null;
	}

	/** Sets the path of an executable by its key (see getFDSLoc); an empty path unsets it. */
	public static synchronized void setFDSLoc(String key, String path) {
		// An empty or null path removes the key, so getFDSLoc falls back on the PATH search.
		if (path == null || path.isEmpty()) props().remove("fds." + key);
		else props().setProperty("fds." + key, path);
	}

	/** Sets the preference in memory, for the next save; null unsets it. */
	public static synchronized <T> void put(Prop<T> prop, T value) {
		// The value is kept as text by String.valueOf. get parses it back by the type of the
		// default.
		if (value == null) props().remove(prop.getName());
		else props().setProperty(prop.getName(), String.valueOf(value));
	}

	/** Sets the preference and saves the preferences. */
	public static synchronized <T> void set(TypedProp<T> prop, T value) {
		put(prop, value);
		save();
	}

	/** Writes the preferences to their file; a failure is reported on stderr. */
	public static synchronized void save() {
		// props is called first, so s_file is set for the current user.home even right after
		// reload.
		props();
		// The folder is made on the first save. Its result is not checked, and a failure shows up
		// as the exception below.
		s_file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(s_file)) {
			s_props.store(out, "EltaBex preferences");
		} catch (IOException e) {
			// A failed save does not throw. The values stay in memory.
			System.err.println("Preferences not saved to " + s_file + ": " + e.getMessage());
		}
	}

	/** Drops the values held in memory: the next access reads the file again, as at a start. */
	public static synchronized void reload() {
		// A null s_file never equals the current file, so the next access reads the file again and
		// drops unsaved values.
		s_file = null;
	}

	@Override
	public <T> void set(Prop<T> prop, T v) {
		put(prop, v);
	}

	@Override
	public <T> void remove(Prop<T> prop) {
		props().remove(prop.getName());
	}

	/** The value set, or the default when unset or unreadable. */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Prop<T> prop) {
		String s = raw(prop.getName());
		T def = prop.getDefault();
		if (s == null) return def;
		// The text is trimmed, so " true " reads as true. Boolean.valueOf never throws, and any
		// text other than "true", in any case, reads as false.
		s = s.trim();
		try {
			if (def instanceof Boolean) return (T) Boolean.valueOf(s);
			if (def instanceof Integer) return (T) Integer.valueOf(s);
			if (def instanceof Float) return (T) Float.valueOf(s);
			if (def instanceof Double) return (T) Double.valueOf(s);
			// Strings and any other default types get the trimmed text as it is.
			return (T) s;
		} catch (NumberFormatException e) {
			// Unparsable numbers give the default. For example, "abc" for the precision gives 6.
			return def;
		}
	}

	private static synchronized String raw(String key) {
		return props().getProperty(key);
	}

	/** The preferences of the current user's file, read when the file changes. */
	private static synchronized Properties props() {
		// user.home is read on each call. When it changes, the other file is read and unsaved
		// values are dropped.
		File f = new File(System.getProperty("user.home"), ".eltabex" + File.separator + "prefs.properties");
		// Only the path is compared, so edits made to the file by other programs are not seen
		// until reload.
		if (!f.equals(s_file)) {
			s_file = f;
			s_props = new Properties();
			// A missing file gives empty properties, so every get returns its default.
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					s_props.load(in);
				} catch (IOException e) {
					// A read failure is reported and does not throw. Keys that were not read give
					// their defaults.
					System.err.println("Preferences not read from " + f + ": " + e.getMessage());
				}
			}
		}
		return s_props;
	}
}
