package eltabex.domain.controls;

/** On while every signal at its input is on. */
public class AndOp extends AControl {

	private static final long serialVersionUID = 1L;

	public AndOp() {
		// It takes no name, so it starts with the empty one.
		super("");
	}
}
