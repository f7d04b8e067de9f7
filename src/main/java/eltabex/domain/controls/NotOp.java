package eltabex.domain.controls;

/** On while the signal at its input is off. */
public class NotOp extends AControl {

	private static final long serialVersionUID = 1L;

	public NotOp() {
		// It takes no name, so it starts with the empty one, as AndOp does.
		super("");
	}
}
