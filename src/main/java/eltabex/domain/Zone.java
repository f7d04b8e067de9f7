package eltabex.domain;

/** A pressure zone (FDS ZONE); its fields other than the ID are kept as custom FDS props. */
public class Zone extends AFDSRecordObject {

	static final long serialVersionUID = 1L;

	public Zone(String name) {
		// Written as a ZONE record, with the name as its ID.
		super(name, "ZONE");
	}
}
