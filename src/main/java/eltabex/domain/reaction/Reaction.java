package eltabex.domain.reaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.ConstProfile;
import eltabex.domain.variant.DefaultProfile;
import eltabex.domain.variant.Variant;
import eltabex.domain.variant.VariantProfile;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/** The reaction properties for the FDS &REAC namelist group */
public class Reaction extends NamedPyroObject implements Serializable, ICustomFDSPropsContainer, IDirectDependent {
	/**
	 * Reaction data for one FDS REAC entry, with undo-friendly change events and dependency
	 * tracking of the species it refers to.
	 */
	static final long serialVersionUID = 1L;

	/** Static variant options for &REAC:AUTO_IGNITION_TEMPERATURE. */
	public static final VariantProfile AUTO_IGNIT_PROF = new VariantProfile(
		new DefaultProfile(Intl.intl("Default")),
		new ConstProfile(Intl.intl("Constant"),1,null)
	);

	/** Static variant options for &REAC:HEAT_OF_COMBUSTION. */
	public static final VariantProfile HEAT_OF_COMB_PROF = new VariantProfile(
		new DefaultProfile(Intl.intl("Default")),
		new ConstProfile(Intl.intl("Constant"),48,null)
	);

	/** Static variant options for &REAC:HRRPUA. */
	public static final VariantProfile HRRPUA_PROF = new VariantProfile(
		new DefaultProfile(Intl.intl("Default")),
		new ConstProfile(Intl.intl("Constant"),22,null)
	);

	/** Static variant options for &REAC:HRRPUV. */
	public static final VariantProfile HRRPUV_PROF = new VariantProfile(
		new DefaultProfile(Intl.intl("Default")),
		new ConstProfile(Intl.intl("Constant"),25,null)
	);

	/** Static variant options for &REAC:RADIATIVE_FRACTION. */
	public static final VariantProfile RADIATIVE_FRAC_PROF = new VariantProfile(
		new DefaultProfile(Intl.intl("Default")),
		new ConstProfile(Intl.intl("Constant"),28,SIUS.newud(0.35,28))
	);

	/** Free-form note about this reaction */
	private String d_fyi;
	/** Whether this reaction is active */
	private boolean d_active;

	/**
	 * Never null after construction or loading; takeDepSnapshot and the replace logic branch on
	 * it.
	 */
	private ReacType d_type;
	/** Fuel */
	private ExSpec d_fuel;
	/** Hydrogen */
	private double d_H;
	/** Carbon */
	private double d_C;
	/** Oxygen */
	private double d_O;
	/** Nitrogen */
	private double d_N;
	/** the ambient mass fraction of oxygen ("the air") */
	private UnitDouble d_ambMassFracO2;
	/** the ambient mass fraction of carbon dioxide ("the air") */
	private UnitDouble d_ambMassFracCO2;
	/** to suppress burning under some conditions */
	private boolean d_suppression;
	/** Auto-ignition temperature */
	private Variant d_autoIgnitionTemp;
	/** Critical flame temperature */
	private UnitDouble d_critFlameTemp;
	/** The maximum heat release rate per unit area of the reaction sheet */
	private UnitDouble d_hrrpuaSheet;
	/** The maximum heat release rate per unit volume of the reaction */
	private UnitDouble d_hrrpuvAvg;
	/** the mass yield of carbon monoxide, CO */
	private double d_coYield;
	/** the mass yield of soot (made of pure carbon) */
	private double d_sootYield;
	/** Which inputs should contribute to EPUMO2 */
	private EnergyRelease d_energyType;
	/** The material property that sets the net energy released per unit mass of oxygen consumed */
	private UnitDouble d_epumo2;
	/** Heat of combustion (alternative to epumo2) */
	private Variant d_heatOfCombustion;
	/** use ideal gas product for speed */
	private boolean d_ideal;
	/** Allows Radiative Fraction property chosen via GUI to override FDS default */
	private Variant d_radiativeFraction;
	/** Fraction of the energy release absorbed by soot */
	private double d_sootHFraction;
	/** Reactions with Complex Stoichiometry */
	private Map<ExSpec,Double> d_stoichiometryMap;
	/** Allows users to enter custom properties to this reaction */
	private CustomFDSProps d_customFDSProps;
	/** Whether this is a predefined reaction */
	private boolean d_isPredefined;

	/** Construct a new {@code Reaction} using default values
	 * @param reacType the {@link ReacType} of the reaction */
	public Reaction(String name,ReacType reacType) {
		this(name,false,reacType);
	}

	/** Construct a new {@code Reaction} using default values
	 * @param reacType the {@link ReacType} of the reaction */
	public Reaction(String name,boolean predefined,ReacType reacType) {
		// Fuel and formula start empty (null fuel, all-zero H, C, O, N); the energy type starts as
		// EPUMO2 with 13100 kJ/kg.
		super(name);
		d_type = reacType;
		d_isPredefined = predefined;
		setFuel(null);
		setFuelComp(0,0,0,0);
		setSuppression(true);
		setCritFlameTemp(new UnitDouble(1427,SI.CELSIUS));
		// Variant fields start at their profile's default entry, not a constant, so FDS defaults
		// apply until the user sets a value.
		d_autoIgnitionTemp = AUTO_IGNIT_PROF.getDefault();
		setHrrpuaSheet(new UnitDouble(200,SI.KILO(SI.WATT).divide(SI.METER.pow(2)))); // 200 kW/m²
		setHrrpuvAvg(new UnitDouble(2500,SI.KILO(SI.WATT).divide(SI.METER.pow(3)))); // 2500 kW/m³
		setYields(0,0);
		setEpumo2(new UnitDouble(13100,SI.KILO(SI.JOULE).divide(SI.KILOGRAM)));
		d_heatOfCombustion = HEAT_OF_COMB_PROF.getDefault();
		setEnergyType(EnergyRelease.EPUMO2);
		setIdeal(false);
		setSootHFraction(0.10);
		d_radiativeFraction = RADIATIVE_FRAC_PROF.getDefault();
		d_customFDSProps = CustomFDSProps.EMPTY;
		d_stoichiometryMap = new LinkedHashMap<>();
	}

	/** Whether the given list is empty or holds only this reaction */
	public boolean isFirst(ReactionList list) {
		// flatten() is called up to three times; true for an empty list, or a list of exactly one
		// reaction that is this same object.
		return list.flatten().isEmpty() || list.flatten().size() == 1 && list.flatten().iterator().next() == this;
	}

	// ICustomFDSPropsContainer

	@Override
	public void getCustomFDSTypes(Collection<String> types) {
		types.add("REAC");
	}

	@Override
	public CustomFDSProps getCustomFDSProps(String fdsType) {
		return d_customFDSProps;
	}

	@Override
	public void setCustomFDSProps(String fdsType,CustomFDSProps props) {
		// Only this setter, setFYI, setActive and setComplexStoichiometry fire changedEvt; the
		// other plain setters do not.
		d_customFDSProps = props;
		changedEvt();
	}

	// accessor methods

	public String getFYI() {
		return d_fyi == null ? "" : d_fyi;
	}

	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}

	/**
	 * Equality is the superclass check plus the custom FDS properties; the chemistry fields are
	 * not compared, and hashCode is not overridden here.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Reaction)) return false;
		Reaction r = (Reaction)o;
		return super.equals(o) && d_customFDSProps.equals(r.d_customFDSProps);
	}

	/** Copy all attributes of other reactions (except name) */
	public void imprint(Reaction r) {
		// Fires one change event per notifying setter and again at the end.
		setFYI(r.getFYI());
		setReacType(r.getReacType());
		setYields(r.getCOYield(),r.getSootYield());
		setFuelComp(r.getH(),r.getC(),r.getO(),r.getN());
		d_autoIgnitionTemp = r.getAutoIgnitionTemp();
		setCritFlameTemp(r.getCritFlameTemp());
		setEpumo2(r.getEpumo2());
		setEnergyType(r.getEnergyType());
		setFuel(r.getFuel());
		d_heatOfCombustion = r.getHeatOfCombustion();
		setHrrpuaSheet(r.getHrrpuaSheet());
		setHrrpuvAvg(r.getHrrpuvAvg());
		setIdeal(r.isIdeal());
		d_radiativeFraction = r.getRadiativeFraction();
		setSootHFraction(r.getSootHFraction());
		setSuppression(r.allowSuppression());
		// The stoichiometry map is copied, so later edits through either reaction leave the
		// other alone.
		setComplexStoichiometry(new LinkedHashMap<>(r.getComplexStoichiometry()));
		setCustomFDSProps(r.getCustomFDSProps());
		changedEvt();
	}

	/** Whether this reaction is active */
	public boolean isActive() {
		return d_active;
	}

	public void setActive(boolean active) {
		d_active = active;
		changedEvt();
	}

	/** Whether this is a predefined reaction */
	public boolean isPredefined() {
		return d_isPredefined;
	}

	/** Fuel-ExSpec */
	public ExSpec getFuel() {
		return d_fuel;
	}

	/** Fuel-ExSpec */
	public void setFuel(ExSpec fuel) {
		d_fuel = fuel;
	}

	/** the empirical chemical formula of the fuel;
	 * empirical formula needs H, C, O, N. */
	public void setFuelComp(double H,double C,double O,double N) {
		setH(H);
		setC(C);
		setO(O);
		setN(N);
	}

	/** Hydrogen */
	public double getH() {
		return d_H;
	}

	/** Hydrogen */
	public void setH(double H) {
		d_H = H;
	}

	/** Carbon */
	public double getC() {
		return d_C;
	}

	/** Carbon */
	public void setC(double C) {
		d_C = C;
	}

	/** Oxygen */
	public double getO() {
		return d_O;
	}

	/** Oxygen */
	public void setO(double O) {
		d_O = O;
	}

	/** Nitrogen */
	public double getN() {
		return d_N;
	}

	/** Nitrogen */
	public void setN(double N) {
		d_N = N;
	}

	/** to suppress burning under some conditions */
	public boolean allowSuppression() {
		return d_suppression;
	}

	/** to suppress burning under some conditions */
	public void setSuppression(boolean suppression) {
		d_suppression = suppression;
	}

	/** Auto-ignition temperature */
	public Variant getAutoIgnitionTemp() {
		return d_autoIgnitionTemp;
	}

	/** Auto-ignition temperature */
	public void setAutoIgnitionTemp(UnitDouble t) {
		d_autoIgnitionTemp = Variant.constant(t);
	}

	/** Critical flame temperature */
	public UnitDouble getCritFlameTemp() {
		return d_critFlameTemp;
	}

	/** Critical flame temperature */
	public void setCritFlameTemp(UnitDouble temp) {
		d_critFlameTemp = temp;
	}

	/** The maximum heat release rate per unit area of the reaction sheet */
	public UnitDouble getHrrpuaSheet() {
		return d_hrrpuaSheet;
	}

	/** The maximum heat release rate per unit area of the reaction sheet */
	public void setHrrpuaSheet(UnitDouble hrrpuaSheet) {
		d_hrrpuaSheet = hrrpuaSheet;
	}

	/** The maximum heat release rate per unit volume of the reaction */
	public UnitDouble getHrrpuvAvg() {
		return d_hrrpuvAvg;
	}

	/** The maximum heat release rate per unit volume of the reaction */
	public void setHrrpuvAvg(UnitDouble hrrpuvAvg) {
		d_hrrpuvAvg = hrrpuvAvg;
	}

	/** Allows Radiative Fraction property chosen via GUI to override FDS default */
	public Variant getRadiativeFraction() {
		return d_radiativeFraction;
	}

	/** Allows Radiative Fraction property chosen via GUI to override FDS default */
	public void setRadiativeFraction(UnitDouble radFrac) {
		// Null restores the profile default rather than storing a null constant.
		if (radFrac == null) d_radiativeFraction = RADIATIVE_FRAC_PROF.getDefault();
		else d_radiativeFraction = Variant.constant(radFrac);
	}

	/** Set the carbon-monoxide and soot yields */
	public void setYields(double co,double soot) {
		setCOYield(co);
		setSootYield(soot);
	}

	public double getCOYield() {
		return d_coYield;
	}

	public void setCOYield(double co) {
		d_coYield = co;
	}

	/** the mass yield of soot (made of pure carbon) */
	public double getSootYield() {
		return d_sootYield;
	}

	/** the mass yield of soot (made of pure carbon) */
	public void setSootYield(double soot) {
		d_sootYield = soot;
	}

	/** Fraction of the energy release absorbed by soot;
	 * default value 0.1 */
	public double getSootHFraction() {
		return d_sootHFraction;
	}

	/** Fraction of the energy release absorbed by soot
	 * default value 0.1 */
	public void setSootHFraction(double fraction) {
		d_sootHFraction = fraction;
	}

	/** Which inputs should contribute to EPUMO2 */
	public EnergyRelease getEnergyType() {
		return d_energyType;
	}

	/** Which inputs should contribute to EPUMO2 */
	public void setEnergyType(EnergyRelease energyType) {
		d_energyType = energyType;
	}

	/** The material property that sets the net energy released per unit mass of oxygen consumed */
	public UnitDouble getEpumo2() {
		return d_epumo2;
	}

	/** The material property that sets the net energy released per unit mass of oxygen consumed */
	public void setEpumo2(UnitDouble epumo2) {
		d_epumo2 = epumo2;
	}

	/** Heat of combustion (alternative to epumo2) */
	public Variant getHeatOfCombustion() {
		return d_heatOfCombustion;
	}

	/** Heat of combustion (alternative to epumo2)
	 * When null is specified, this resets the energy type to {@link EnergyRelease#EPUMO2},
	 * the epumo2 to its default value, and the heat of combustion to default */
	public void setHeatOfCombustion(UnitDouble heatOfCombustion) {
		// Null resets three things at once: the heat of combustion to default, the energy type to
		// EPUMO2, and epumo2 to 13100 kJ/kg.
		if (heatOfCombustion == null) {
			d_heatOfCombustion = Variant.DEFAULT;
			d_energyType = EnergyRelease.EPUMO2;
			setEpumo2(new UnitDouble(13100,SI.KILO(SI.JOULE).divide(SI.KILOGRAM))); // same as the constructor default
		} else {
			d_heatOfCombustion = Variant.constant(heatOfCombustion);
		}
	}

	/** use ideal gas product for speed */
	public boolean isIdeal() {
		return d_ideal;
	}

	/** use ideal gas product for speed */
	public void setIdeal(boolean x) {
		d_ideal = x;
	}

	public ReacType getReacType() {
		return d_type;
	}

	public void setReacType(ReacType t) {
		d_type = t;
	}

	public Map<ExSpec,Double> getComplexStoichiometry() {
		return d_stoichiometryMap;
	}

	public void setComplexStoichiometry(Map<ExSpec,Double> stoic) {
		d_stoichiometryMap = stoic;
		changedEvt();
	}

	// IDirectDependent

	@Override public void takeDepSnapshot(DepList depList) {
		// A SIMPLE reaction requires its fuel; a COMPLEX one only weakly depends on each species
		// in its stoichiometry, and the fuel is ignored.
		if(getReacType().equals(ReacType.SIMPLE))
			depList.add(DLink.REQUIRED,d_fuel);
		else if(getReacType().equals(ReacType.COMPLEX)) {
			for(ExSpec s : d_stoichiometryMap.keySet())
				depList.add(DLink.WEAK,s);
		}
	}

	/**
	 * A COMPLEX replacement must be an ExSpec not already in the map, so the swap cannot merge two
	 * keys and lose a count.
	 */
	@Override public <T extends IPyroObject> void removeInvalidReplacements(T source,Set<T> options) {
		/* If there is a fuel, it must have one of these valid replacements */
		if(source instanceof ExSpec)
			if(getReacType().equals(ReacType.SIMPLE))
				Util.keepIfNullOr(options,ExSpec.class);
			else if(getReacType().equals(ReacType.COMPLEX))
				Util.keepIf(options,r -> r instanceof ExSpec && !d_stoichiometryMap.containsKey(r));
	}

	@Override public Task taskReplaceDep(IPyroObject oldr,IPyroObject newr) {
		if(oldr instanceof ExSpec)
			return new AReplaceRefTask<ExSpec>(oldr,newr) {
				// Both flags are taken when the task is built, so repeated run and undo use the
				// same roles.
				private boolean isFuel = theUtil.equal(getFuel(),oldr);
				private boolean isChem = getComplexStoichiometry().containsKey(oldr);
				@Override protected void set(ExSpec spec) {
					// A null replacement falls back to the default fuel for the fuel slot only;
					// the stoichiometry key uses spec as given.
					ExSpec nspec = (spec == null) ? ExSpecList.getDefaultFuel(true) : spec;
					if(isFuel) setFuel(nspec);
					if(isChem) {
						// On run spec is the new species, so the old key is moved; on undo spec
						// equals oldr and the entry moves back from newr.
						ExSpec s = theUtil.equal(oldr,spec) ? (ExSpec)newr : (ExSpec)oldr;
						Double count = getComplexStoichiometry().get(s);
						if(count == null) return; // species not present in the stoichiometry
						getComplexStoichiometry().remove(s);
						getComplexStoichiometry().put(spec,count);
					}
				}
			};
		return null;
	}

	@Override public Task taskUpdateDep(IPyroObject o,Collection<Object> newVals) {
		return EmptyTask.INSTANCE; // nothing to do
	}

	public String toString() {
		String fuel = d_fuel != null ? d_fuel.getName() : "null";
		return String.format("%s[name=%s,active=%s,predefined=%s,fuel=%s]",
				getClass().getSimpleName(),getName(),isActive(),isPredefined(),fuel);
	}

	// serialization

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// Older files may lack these fields; they get SIMPLE and an empty map.
		if (d_type == null) d_type = ReacType.SIMPLE;
		if (d_stoichiometryMap == null) d_stoichiometryMap = new LinkedHashMap<>();
	}

	// enumerations

	public static enum ReacType {
		/** Simple chemistry reaction */
		SIMPLE(Intl.intl("Simple Chemistry")),

		/** Reaction with complex stoichiometry */
		COMPLEX(Intl.intl("Complex Stoichiometry"));

		public final String id;

		private ReacType(String label) {
			id = label;
		}
	}

	/**
	 * Used in {@link Reaction#d_energyType}, describing how to compute the energy release.
	 */
	public static enum EnergyRelease {
		/** Energy release given by EPUMO2 */
		EPUMO2,
		/** Energy release given by the heat of combustion */
		HEAT_OF_COMBUSTION;
	}
}
