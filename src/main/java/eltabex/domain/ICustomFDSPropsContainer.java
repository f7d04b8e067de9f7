package eltabex.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A model object that keeps FDS fields of its records that it doesn't hold itself. */
public interface ICustomFDSPropsContainer {

	/** Adds the FDS record types this object is written as. */
	void getCustomFDSTypes(Collection<String> out);

	/** The custom props of the given record type. */
	CustomFDSProps getCustomFDSProps(String fdsType);

	/**
	 * Sets the custom props of the given record type.
	 */
	void setCustomFDSProps(String fdsType, CustomFDSProps props);

	/** The custom props of the object's first record type. */
	default CustomFDSProps getCustomFDSProps() {
		return getCustomFDSProps(firstCustomFDSType());
	}

	/** Sets the custom props of the object's first record type. */
	default void setCustomFDSProps(CustomFDSProps props) {
		setCustomFDSProps(firstCustomFDSType(), props);
	}

	/**
	 * The first type the object adds; throws IndexOutOfBoundsException if it adds none. The list
	 * is built afresh on each call.
	 */
	private String firstCustomFDSType() {
		List<String> types = new ArrayList<>();
		getCustomFDSTypes(types);
		return types.get(0);
	}
}
