package eltabex.io.fds;

/** A failure to parse FDS input. */
public class FDSParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public FDSParseException(String message) {
		super(message);
	}
}
