package eltabex.domain.controls;

/** Hands the signal at its input on, under its own name, to the objects it drives. */
public class ControlBridge extends AControl {

	private static final long serialVersionUID = 1L;

	/**
	 * Util.deleteWires treats a bridge that nothing drives as carrying no signal.
	 */
	public ControlBridge(String name) {
		super(name);
	}
}
