package eltabex.domain.hvac;

/** A filter of an HVAC system (TYPE_ID='FILTER'): it takes species out of the flow. */
public class HvacFilter extends AHvacObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not an ISignalSink, so it has no input pin for devices or controls.
	 */
	public HvacFilter(String name) {
		super(name);
	}

	@Override
	public String getFDSTypeId() { return "FILTER"; }
}
