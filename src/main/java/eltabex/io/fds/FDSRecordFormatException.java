package eltabex.io.fds;

/** A record whose fields can't be read as their types ask. */
public class FDSRecordFormatException extends FDSParseException {

	private static final long serialVersionUID = 1L;

	private final FDSParseRecord d_record;

	public FDSRecordFormatException(FDSParseRecord record, String message) {
		super(record == null ? message : record.getSource() + ": " + message);
		d_record = record;
	}

	public FDSParseRecord getRecord() { return d_record; }
}
