package eltabex.io.fds.v6.renderers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v6.FDS6Const;

/** The records FDS takes once: filled by the renderers, written before all others. */
public class SingletonRecords {

	/**
	 * Each record is made once for each instance; the renderers fill these shared records rather
	 * than making their own.
	 */
	public final FDSRenderRecord headRec = FDS6Const.newRenderRecord("HEAD");
	public final FDSRenderRecord timeRec = FDS6Const.newRenderRecord("TIME");
	public final FDSRenderRecord miscRec = FDS6Const.newRenderRecord("MISC");
	public final FDSRenderRecord dumpRec = FDS6Const.newRenderRecord("DUMP");
	public final FDSRenderRecord radiRec = FDS6Const.newRenderRecord("RADI");
	public final FDSRenderRecord presRec = FDS6Const.newRenderRecord("PRES");

	/** All of them, in the order written. */
	public final List<FDSRenderRecord> allRecs = Collections.unmodifiableList(
		Arrays.asList(headRec, timeRec, miscRec, dumpRec, radiRec, presRec));
}
