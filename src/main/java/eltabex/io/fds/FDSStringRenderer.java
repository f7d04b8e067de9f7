/*
 * Gathers rendered records in memory as one string: each record's text, made by
 * FDSRenderRecord.render with this renderer's props, is followed by the platform line separator,
 * after an optional starting text. toString returns everything gathered so far.
 */
package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/** Renders records into text, one a line, after an optional starting text. */
public class FDSStringRenderer implements IFDSRecordRenderer {

	private final StringBuilder d_text = new StringBuilder();

	private final FDSRenderProps d_props;

	public FDSStringRenderer(FDSRenderProps props) {
		this(null, props);
	}

	public FDSStringRenderer(String start, FDSRenderProps props) {
		d_props = props;
		if (start != null && !start.isEmpty()) {
			d_text.append(start);
			// A starting text that does not end in '\n' gets a line separator, so the first record
			// starts on its own line; a start already ending in '\n' gets none.
			if (start.charAt(start.length() - 1) != '\n') d_text.append(System.lineSeparator());
		}
	}

	@Override
	public void render(FDSRenderRecord rec, IPyroObject source) {
		d_text.append(rec.render(d_props)).append(System.lineSeparator());
	}

	@Override
	public FDSRenderProps props() { return d_props; }

	@Override
	public void renderEmptyLine() {
		d_text.append(System.lineSeparator());
	}

	@Override
	public String toString() { return d_text.toString(); }
}
