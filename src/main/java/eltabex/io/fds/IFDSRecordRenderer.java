package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/** Where rendered records go. */
public interface IFDSRecordRenderer {

	/** Writes a record made from the given object (null: from none). */
	void render(FDSRenderRecord rec, IPyroObject source);

	/** The settings records are written with. */
	FDSRenderProps props();

	/** Writes an empty line, between groups of records. */
	void renderEmptyLine();
}
