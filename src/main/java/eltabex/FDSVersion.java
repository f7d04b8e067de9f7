package eltabex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A version of FDS, by its major and minor numbers. */
public final class FDSVersion implements Serializable {

	static final long serialVersionUID = 1L;

	public final int major;

	public final int minor;

	public FDSVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/** The version in an FDS banner line, such as "Version : FDS 6.9.1" or "FDS-6.7.9-0-g...". */
	private static final Pattern BANNER_VERSION = Pattern.compile("FDS[ -]?(\\d+)\\.(\\d+)");

	/**
	 * Runs the FDS executable without input, which makes it print its banner, and reads the
	 * version from it.
	 *
	 * @param exe the FDS executable
	 * @param timeoutMs how long the executable may run, in milliseconds; then it is stopped
	 * @throws IOException when the executable can't be run, or its output names no version
	 */
	public static FDSVersion detectCompability(File exe, int timeoutMs) throws IOException {
		// This is checked first, so a missing file fails with its name rather than a process start
		// error.
		if (!exe.isFile()) throw new IOException("No such file: " + exe);
		// Standard error is merged in, so a banner on either stream is searched.
		Process p = new ProcessBuilder(exe.getAbsolutePath()).redirectErrorStream(true).start();
		// Closing its input gives the program end of input at once, so it does not wait for
		// typing.
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is drained on its own thread, so a full pipe can't stall the process while
		// waitFor waits.
		Thread reader = new Thread(() -> {
			try (InputStream in = p.getInputStream()) {
				in.transferTo(out);
			} catch (IOException e) {
				// the process was stopped: keep what was read
			}
		});
		reader.start();
		try {
			if (!p.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) p.destroyForcibly();
			// The join is bounded too, so the whole wait can reach twice timeoutMs.
			reader.join(timeoutMs);
		} catch (InterruptedException e) {
			p.destroyForcibly();
			// The interrupt status is restored, and whatever output was read is still searched.
			Thread.currentThread().interrupt();
		}
		// Only the first match counts. For "FDS-6.7.9-0-g..." the result is 6.7, and the patch
		// number is dropped.
		Matcher m = BANNER_VERSION.matcher(out.toString(StandardCharsets.UTF_8));
		if (!m.find()) throw new IOException("No FDS version in the output of " + exe);
		return new FDSVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
	}

	/** The versions the program can write for: FDS 6 (obstructions as blocks) and FDS 7 (immersed boundary GEOM). */
	public static List<FDSVersion> getSupported() {
		return Arrays.asList(Version.FDS_DESIGN, new FDSVersion(7, 0));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FDSVersion && ((FDSVersion) o).major == major && ((FDSVersion) o).minor == minor;
	}

	@Override
	public int hashCode() {
		// This agrees with equals, since both use only major and minor. For example, 7.0 hashes to
		// 217.
		return 31 * major + minor;
	}

	@Override
	public String toString() {
		// This is the stored preference form, so changing it stops saved compatibility values from
		// matching.
		return major + "." + minor;
	}
}
