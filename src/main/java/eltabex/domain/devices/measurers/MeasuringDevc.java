package eltabex.domain.devices.measurers;

/** A device that reports its QUANTITY at a point (XYZ) or along a line (XB). */
public class MeasuringDevc extends AMeasuringDevc {

	private static final long serialVersionUID = 1L;

	public MeasuringDevc(String name) {
		// Point or line follows from whether XYZ or XB is set.
		super(name);
	}
}
