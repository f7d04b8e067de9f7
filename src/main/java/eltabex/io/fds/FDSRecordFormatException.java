package eltabex.io.fds;

/** A record whose fields can't be read as their types ask. */
public class FDSRecordFormatException extends FDSParseException {

	private static final long serialVersionUID = 1L;

	public FDSRecordFormatException(FDSParseRecord record, String message) {
		super(record == null ? message : record.getSource() + ": " + message);
	}
}
