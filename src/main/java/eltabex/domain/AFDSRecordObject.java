package eltabex.domain;

import java.util.Collection;

/**
 * Base of the named objects written as records of one FDS type: holds the custom FDS props of
 * that type.
 */
public abstract class AFDSRecordObject extends NamedPyroObject implements ICustomFDSPropsContainer {

	static final long serialVersionUID = 1L;

	/** The FDS record type the object is written as. */
	private final String d_fdsType;

	/**
	 * Starts as EMPTY, so a new object reports no custom fields and never null.
	 */
	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected AFDSRecordObject(String name, String fdsType) {
		super(name);
		d_fdsType = fdsType;
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		// Only the one type this object is written as.
		out.add(d_fdsType);
	}

	/** The custom props of the object's record type; none for another type. */
	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return d_fdsType.equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	/** Sets the custom props of the object's record type; another type is refused. */
	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		// Checked before any change, so a wrong type leaves the props as they were and fires no
		// change event.
		if (!d_fdsType.equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}
}
