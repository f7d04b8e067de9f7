package eltabex.domain;

/** A floor of the building: its name and the height of its floor and ceiling. */
public class Floor extends NamedPyroObject {

	static final long serialVersionUID = 1L;

	/**
	 * Both fields are final, so a floor never changes after it is made and fires no change events.
	 */
	private final double d_elevation;

	private final double d_height;

	public Floor(String name, double elevation, double height) {
		super(name);
		d_elevation = elevation;
		d_height = height;
	}

	/** The height of the floor, in the model's length unit. */
	public double getElevation() { return d_elevation; }

	/** The floor's height up to its ceiling. */
	public double getHeight() { return d_height; }
}
