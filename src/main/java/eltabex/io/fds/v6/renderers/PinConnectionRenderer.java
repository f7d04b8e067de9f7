package eltabex.io.fds.v6.renderers;

/**
 * Writes the connections of objects to the devices and controls that drive them (DEVC_ID,
 * CTRL_ID, INPUT_ID), under the FDS names the name map gives them.
 */
public class PinConnectionRenderer {

	/** The FDS names of the devices and controls. */
	private final FDSNameMap d_nameMap;

	public PinConnectionRenderer(FDSNameMap nameMap) {
		d_nameMap = nameMap;
	}
}
