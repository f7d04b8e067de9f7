package eltabex.domain.hvac;

import eltabex.domain.AFDSRecordObject;

/** Base of the objects of HVAC records. */
public abstract class AHvacObject extends AFDSRecordObject {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of HVAC objects. */
	public static final String FDS_TYPE = "HVAC";

	protected AHvacObject(String name) {
		// Every HVAC object writes an HVAC record; subclasses differ only by TYPE_ID.
		super(name, FDS_TYPE);
	}

	/** The TYPE_ID of the object's record. */
	public abstract String getFDSTypeId();
}
