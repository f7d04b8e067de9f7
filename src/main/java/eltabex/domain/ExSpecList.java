package eltabex.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;

/** The model's species, and the species FDS predefines. */
public class ExSpecList extends Composite<ExSpec> implements Serializable {

	static final long serialVersionUID = 1L;

	/** The species FDS knows by name, with their formulas. */
	public enum Predefined {
		ACETONE("ACETONE", "C3H6O"),
		ACETYLENE("ACETYLENE", "C2H2"),
		ACROLEIN("ACROLEIN", "C3H4O"),
		/**
		 * A null formula makes the species lumped; see the constructor.
		 */
		AIR("AIR", null),
		ARGON("ARGON", "Ar"),
		BENZENE("BENZENE", "C6H6"),
		BUTANE("BUTANE", "C4H10"),
		CARBON_DIOXIDE("CARBON DIOXIDE", "CO2"),
		CARBON_MONOXIDE("CARBON MONOXIDE", "CO"),
		ETHANE("ETHANE", "C2H6"),
		ETHANOL("ETHANOL", "C2H6O"),
		ETHYLENE("ETHYLENE", "C2H4"),
		FORMALDEHYDE("FORMALDEHYDE", "CH2O"),
		HELIUM("HELIUM", "He"),
		HYDROGEN("HYDROGEN", "H2"),
		HYDROGEN_BROMIDE("HYDROGEN BROMIDE", "HBr"),
		HYDROGEN_CHLORIDE("HYDROGEN CHLORIDE", "HCl"),
		HYDROGEN_CYANIDE("HYDROGEN CYANIDE", "HCN"),
		HYDROGEN_FLUORIDE("HYDROGEN FLUORIDE", "HF"),
		ISOPROPANOL("ISOPROPANOL", "C3H8O"),
		METHANE("METHANE", "CH4"),
		METHANOL("METHANOL", "CH4O"),
		N_DECANE("N-DECANE", "C10H22"),
		N_HEPTANE("N-HEPTANE", "C7H16"),
		N_HEXANE("N-HEXANE", "C6H14"),
		N_OCTANE("N-OCTANE", "C8H18"),
		NITRIC_OXIDE("NITRIC OXIDE", "NO"),
		NITROGEN("NITROGEN", "N2"),
		NITROGEN_DIOXIDE("NITROGEN DIOXIDE", "NO2"),
		NITROUS_OXIDE("NITROUS OXIDE", "N2O"),
		OXYGEN("OXYGEN", "O2"),
		PRODUCTS("PRODUCTS", null),
		PROPANE("PROPANE", "C3H8"),
		PROPYLENE("PROPYLENE", "C3H6"),
		SOOT("SOOT", "C"),
		SULFUR_DIOXIDE("SULFUR DIOXIDE", "SO2"),
		SULFUR_HEXAFLUORIDE("SULFUR HEXAFLUORIDE", "SF6"),
		TOLUENE("TOLUENE", "C7H8"),
		WATER_VAPOR("WATER VAPOR", "H2O");

		/** The shared, static species; a lumped one (no formula) is a predefined lumped species. */
		public final ExSpec spec;

		Predefined(String name, String formula) {
			// Built once when the enum loads, and shared by every caller of PREDEFINED.
			spec = new ExSpec(name, formula == null ? ExSpec.TYPE_PREDEFINED_LUMPED : ExSpec.TYPE_PREDEFINED, true);
			if (formula != null) spec.setChemFormula(formula);
		}
	}

	/** The predefined species by FDS name. */
	public static final Map<String, ExSpec> PREDEFINED;
	static {
		Map<String, ExSpec> m = new LinkedHashMap<>();
		for (Predefined p : Predefined.values()) {
			// Keyed by the FDS name, which may hold a space (e.g. "CARBON DIOXIDE"), not by the
			// enum constant.
			m.put(p.spec.getName(), p.spec);
		}
		PREDEFINED = Collections.unmodifiableMap(m);
	}

	/** The components of the lumped species AIR. */
	public static final Set<String> LUMPED_AIR_COMPS = names(Predefined.NITROGEN, Predefined.OXYGEN,
		Predefined.CARBON_DIOXIDE, Predefined.WATER_VAPOR);

	/** The components of the lumped species PRODUCTS of a simple chemistry reaction. */
	public static final Set<String> LUMPED_PRODUCT_COMPS = names(Predefined.CARBON_DIOXIDE,
		Predefined.WATER_VAPOR, Predefined.NITROGEN, Predefined.CARBON_MONOXIDE, Predefined.SOOT);

	/** The fuel a reaction takes when none is chosen. */
	private static final Predefined DEFAULT_FUEL = Predefined.PROPANE;

	private static Set<String> names(Predefined... ps) {
		Set<String> s = new LinkedHashSet<>();
		// Set order follows the arguments.
		Arrays.stream(ps).forEach(p -> s.add(p.spec.getName()));
		return Collections.unmodifiableSet(s);
	}

	/** The shared predefined species of the given FDS name, or null. */
	public static ExSpec getPredefinedSpecies(String name) {
		return PREDEFINED.get(name);
	}

	/** The default fuel: when copy is true, a new one FDS makes from the edited model's REAC record, else the shared one. */
	public static ExSpec getDefaultFuel(boolean copy) {
		// Reads the model from the running application, so this only works once the application is
		// set up.
		PyroMod model = EltaBex.getApp().getMediator();
		return copy ? getDefaultFuel(model.getExSpecList(), model.getNames(ExSpec.class), true) : DEFAULT_FUEL.spec;
	}

	/** Whether FDS predefines a species of the given name. */
	public static boolean isPredefinedSpecies(String name) {
		return PREDEFINED.containsKey(name);
	}

	/** Whether the species equals the predefined species of its name. */
	public static boolean equalsPredefinedSpecies(ExSpec spec) {
		ExSpec p = PREDEFINED.get(spec.getName());
		return p != null && p.equals(spec);
	}

	/**
	 * Whether the species gets a SPEC record: not a reaction's fuel (FDS makes it from REAC) nor an unchanged
	 * AIR or PRODUCTS (FDS defines them); FDS takes any other species only by its SPEC record. The flags don't count.
	 */
	public static boolean shouldRenderExplicit(ExSpec spec, boolean simpleReacDefined, boolean complexReacDefined,
			boolean requiresExplicit) {
		if (spec.getType() == ExSpec.TYPE_REAC_FUEL) return false;
		// The three flags are not read: the result depends on the species alone.
		return !(spec.getType() == ExSpec.TYPE_PREDEFINED_LUMPED && equalsPredefinedSpecies(spec));
	}

	/** The species with an initial mass fraction (MASS_FRACTION_0) above zero, in list order. */
	public List<ExSpec> getInitialFractions() {
		// The test takes ExSpec, so only ExSpec members are tested.
		return flatten((ExSpec s) -> s.getMassFrac0() > 0);
	}

	/** A new fuel named by the REAC alias or as the default fuel, made unique; without copy, the shared default fuel. */
	public static ExSpec getDefaultFuel(ExSpecList list, Set<String> names, boolean copy) {
		// Without copy, the list and names are not used.
		if (!copy) return getDefaultFuel(false);
		// The REAC alias, when set, takes precedence over the default fuel's name.
		String base = list.d_reacDefaultAlias != null ? list.d_reacDefaultAlias : DEFAULT_FUEL.spec.getName();
		String name = base;
		// A suffix from 2 up is added until the name is unused. E.g. base PROPANE with PROPANE and
		// PROPANE2 taken gives PROPANE3.
		for (int i = 2; names.contains(name); i++) name = base + i;
		return new ExSpec(name, ExSpec.TYPE_REAC_FUEL);
	}

	/** The name a reaction's fuel takes when FDS makes it from the REAC record. */
	private String d_reacDefaultAlias;

	public ExSpecList() {
		super(Intl.intl("Species"), ExSpec.class);
	}

	/** Names the fuel species that FDS makes from a REAC record. */
	public void setReacDefaultAlias(String name) {
		d_reacDefaultAlias = name;
	}

	/** Adds the lumped species FDS defines when there is a simple chemistry reaction: AIR and PRODUCTS. */
	public void addImplicitSpecs() {
		addPredefinedCopy(Predefined.AIR);
		addPredefinedCopy(Predefined.PRODUCTS);
	}

	/** Adds the lumped species FDS defines without a reaction: AIR. */
	public void addAirSpecs() {
		addPredefinedCopy(Predefined.AIR);
	}

	private void addPredefinedCopy(Predefined p) {
		// A copy is added because add() sets the member's parent. Adding the shared static species
		// would tie it to this list. Nothing is added when a member of that name exists.
		if (get(p.spec.getName()) == null) add(new ExSpec(p.spec));
	}
}
