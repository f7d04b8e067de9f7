package eltabex.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * The simulation's parameters, one of each per model: the FDS HEAD, TIME, MISC, DUMP, RADI and
 * PRES records. Fields other than MISC SURF_DEFAULT and TMPA (and DUMP's Plot3D ones, in Plot3d) are custom FDS props.
 */
public class SimParams extends AWriteablePyroObject implements ICustomFDSPropsContainer, IDirectDependent {

	static final long serialVersionUID = 1L;

	/** The FDS record types the parameters are written as. */
	public static final List<String> FDS_TYPES = Arrays.asList("HEAD", "TIME", "MISC", "DUMP", "RADI", "PRES");

	/** Miscellaneous parameters (MISC). */
	public static class Misc implements Serializable {

		static final long serialVersionUID = 1L;

		private Surface d_surfDefault;

		/** The surface of mesh boundaries and of objects without one; the model's INERT by default. */
		public Surface getSurfDefault() { return d_surfDefault; }

		public void setSurfDefault(Surface s) { d_surfDefault = s; }
	}

	/** The ambient conditions (MISC). */
	public static class Environment implements Serializable {

		static final long serialVersionUID = 1L;

		private UnitDouble d_ambientTemp = SIUS.newud(20, 1);

		/** The ambient temperature (TMPA). */
		public UnitDouble getAmbTemp() { return d_ambientTemp; }

		public void setAmbientTemp(UnitDouble t) { d_ambientTemp = t; }
	}

	/** The radiation transport parameters (RADI); its fields are kept as custom props of RADI. */
	public static class RadiationTransport implements Serializable {

		static final long serialVersionUID = 1L;

		/** The values a radiative fraction may take. */
		public static final DoubleVR RADIATIVE_FRACTION_RANGE = DoubleVR.between(0, 1, true, true);
	}

	/**
	 * Final and handed out by getMisc, so callers change it in place.
	 */
	private final Misc d_misc = new Misc();

	private final Environment d_environment = new Environment();

	/** Custom FDS props by record type. */
	private final Map<String, CustomFDSProps> d_customProps = new LinkedHashMap<>();

	public Misc getMisc() { return d_misc; }

	public Environment getEnvironment() { return d_environment; }

	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.addAll(FDS_TYPES);
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		// Unknown types and types never set both give the empty props; only the setter checks the
		// type.
		return d_customProps.getOrDefault(fdsType, CustomFDSProps.EMPTY);
	}

	@Override
	public void setCustomFDSProps(String fdsType, CustomFDSProps props) {
		// Only the record types in FDS_TYPES may hold props; any other type is refused with
		// IllegalArgumentException.
		if (!FDS_TYPES.contains(fdsType)) throw new IllegalArgumentException(fdsType);
		// Types keep the order they were first set in; setting a type again keeps its place.
		d_customProps.put(fdsType, props);
		changedEvt();
	}

	/** The parameters depend on the default surface. */
	@Override
	public void takeDepSnapshot(DepList dep) {
		dep.add(DLink.WEAK, d_misc.getSurfDefault());
	}

	/** Another surface may become the default. */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		// Keeps only surfaces, so none (null) is never offered: the default surface can't simply
		// be dropped.
		Util.keepIf(replacements, Surface.class::isInstance);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		// Compared by identity, so only the very surface held as the default is replaced.
		if (old != d_misc.getSurfDefault()) return EmptyTask.INSTANCE;
		// Run and undo set the surface directly; neither fires changedEvt.
		return new AUndoableTask() {
			@Override public void run() { d_misc.setSurfDefault((Surface) repl); }
			@Override public void undo() { d_misc.setSurfDefault((Surface) old); }
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject obj, Collection<Object> snapshot) {
		// Nothing to update; the parameters hold only a reference to the surface.
		return EmptyTask.INSTANCE;
	}
}
