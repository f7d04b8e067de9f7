package eltabex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import thunderheadeng.util.TypedProp;

/**
 * The user's preferences, kept in the properties file .eltabex/prefs.properties in the user's
 * home folder (the system property user.home, read anew on each access).
 */
public final class PyroPrefs {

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

	/** The preferences read, and the file they were read from. */
	private static Properties s_props;

	private static File s_file;

	/** The preference, or its default when unset or unreadable. */
	public static boolean getBoolean(TypedProp<Boolean> prop) {
		String s = get(prop);
		return s == null ? prop.getDefault() : Boolean.parseBoolean(s.trim());
	}

	/** The preference, or its default when unset or unreadable. */
	public static double getDouble(TypedProp<Double> prop) {
		String s = get(prop);
		try {
			return s == null ? prop.getDefault() : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return prop.getDefault();
		}
	}

	/** Sets the preference and saves the preferences; a failure to save is reported on stderr. */
	public static synchronized <T> void set(TypedProp<T> prop, T value) {
		props().setProperty(prop.getName(), String.valueOf(value));
		s_file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(s_file)) {
			s_props.store(out, "EltaBex preferences");
		} catch (IOException e) {
			System.err.println("Preferences not saved to " + s_file + ": " + e.getMessage());
		}
	}

	private static synchronized String get(TypedProp<?> prop) {
		return props().getProperty(prop.getName());
	}

	/** The preferences of the current user's file, read when the file changes. */
	private static Properties props() {
		File f = new File(System.getProperty("user.home"), ".eltabex" + File.separator + "prefs.properties");
		if (!f.equals(s_file)) {
			s_file = f;
			s_props = new Properties();
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					s_props.load(in);
				} catch (IOException e) {
					System.err.println("Preferences not read from " + f + ": " + e.getMessage());
				}
			}
		}
		return s_props;
	}
}
