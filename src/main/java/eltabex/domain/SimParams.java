package eltabex.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.unitsystem.SIUS;

import thunderheadeng.units.UnitDouble;

/**
 * The simulation's parameters, one of each per model: the FDS HEAD, TIME, MISC, DUMP, RADI and
 * PRES records. The fields it doesn't hold (all but MISC SURF_DEFAULT and TMPA, and the Plot3D
 * fields of DUMP, which the model's Plot3d holds) are kept as custom FDS props of their record type.
 */
public class SimParams implements IPyroObject, ICustomFDSPropsContainer {

	static final long serialVersionUID = 1L;

	/** The FDS record types the parameters are written as. */
	public static final List<String> FDS_TYPES = Arrays.asList("HEAD", "TIME", "MISC", "DUMP", "RADI", "PRES");

	/** Miscellaneous parameters (MISC). */
	public static class Misc implements Serializable {

		static final long serialVersionUID = 1L;

		private Surface d_surfDefault;

		/** The surface of mesh boundaries and of objects without one; null for INERT. */
		public Surface getSurfDefault() { return d_surfDefault; }

		public void setSurfDefault(Surface s) { d_surfDefault = s; }
	}

	/** The ambient conditions (MISC). */
	public static class Environment implements Serializable {

		static final long serialVersionUID = 1L;

		private UnitDouble d_ambientTemp = SIUS.newud(20, 1);

		/** The ambient temperature (TMPA). */
		public UnitDouble getAmbientTemp() { return d_ambientTemp; }

		/** The ambient temperature (TMPA). */
		public UnitDouble getAmbTemp() { return d_ambientTemp; }

		public void setAmbientTemp(UnitDouble t) { d_ambientTemp = t; }
	}

	/** The radiation transport parameters (RADI); its fields are kept as custom props of RADI. */
	public static class RadiationTransport implements Serializable {

		static final long serialVersionUID = 1L;
	}

	private Composite<?> d_parent;

	private final Misc d_misc = new Misc();

	private final Environment d_environment = new Environment();

	private final RadiationTransport d_radiation = new RadiationTransport();

	/** Custom FDS props by record type. */
	private final Map<String, CustomFDSProps> d_customProps = new LinkedHashMap<>();

	public SimParams() {
	}

	public Misc getMisc() { return d_misc; }

	public Environment getEnvironment() { return d_environment; }

	public RadiationTransport getRadiation() { return d_radiation; }

	@Override
	public Composite<?> getParent() { return d_parent; }

	@Override
	public void setParent(Composite<?> parent) { d_parent = parent; }

	/** Passes the change on to the holding composite, if any. */
	@Override
	public void changedEvt() {
		if (d_parent != null) d_parent.changedEvt();
	}

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.addAll(FDS_TYPES);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return d_customProps.getOrDefault(fdsType, CustomFDSProps.EMPTY);
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		if (!FDS_TYPES.contains(fdsType)) throw new IllegalArgumentException(fdsType);
		d_customProps.put(fdsType, props);
		changedEvt();
	}
}
