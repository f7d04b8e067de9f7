package eltabex.io.fds;

import java.io.PrintWriter;

import eltabex.domain.IPyroObject;

/** Renders records to a writer, one a line. */
public class FDSPrintRenderer implements IFDSRecordRenderer {

	private final PrintWriter d_writer;

	private final FDSRenderProps d_props;

	public FDSPrintRenderer(PrintWriter writer, FDSRenderProps props) {
		d_writer = writer;
		d_props = props;
	}

	public PrintWriter getWriter() { return d_writer; }

	@Override
	public void render(FDSRenderRecord rec, IPyroObject source) {
		d_writer.println(rec.render(d_props));
	}

	@Override
	public FDSRenderProps props() { return d_props; }

	@Override
	public void renderEmptyLine() {
		d_writer.println();
	}
}
