package eltabex.domain.hvac;

/** A leakage path between two vents (TYPE_ID='LEAK'). */
public class HvacLeak extends AHvacObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not an ISignalSink, so it has no input pin for devices or controls.
	 */
	public HvacLeak(String name) {
		super(name);
	}

	@Override
	public String getFDSTypeId() { return "LEAK"; }
}
