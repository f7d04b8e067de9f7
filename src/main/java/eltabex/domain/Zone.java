package eltabex.domain;

import java.util.Collection;

/** A pressure zone (FDS ZONE); its fields other than the ID are kept as custom FDS props. */
public class Zone extends NamedPyroObject implements ICustomFDSPropsContainer {

	static final long serialVersionUID = 1L;

	private CustomFDSProps d_customProps = CustomFDSProps.EMPTY;

	public Zone(String name) {
		super(name);
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add("ZONE");
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return "ZONE".equals(fdsType) ? d_customProps : CustomFDSProps.EMPTY;
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		if (!"ZONE".equals(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps = props;
		changedEvt();
	}
}
