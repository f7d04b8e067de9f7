package eltabex.domain.hvac;

import java.util.Collection;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.NamedPyroObject;

/** Base of the objects of HVAC records. */
public abstract class AHvacObject extends NamedPyroObject implements ICustomFDSPropsContainer {

	private static final long serialVersionUID = 1L;

	/** The FDS record type of HVAC objects. */
	public static final String FDS_TYPE = "HVAC";

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	protected AHvacObject(String name) {
		super(name);
	}

	/** The TYPE_ID of the object's record. */
	public abstract String getFDSTypeId();

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add(FDS_TYPE);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return FDS_TYPE.equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		if (!FDS_TYPE.equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}
}
