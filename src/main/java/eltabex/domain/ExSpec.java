/*
 * Models one chemical species, which may be predefined, user-defined primitive, or lumped from a
 * composition map of other species to fractions. Nearly every setter calls changedEvt so that
 * edits are announced, and the nested PrimitiveParams forwards its own edits through a
 * back-reference to its owning spec. clone() goes through the copy constructor, which gives the
 * copy its own PrimitiveParams pointing at the new owner. On deserialization, readObject restores
 * that back-reference, and readResolve swaps static instances for the object ExSpecList returns
 * for their name. The dependency hooks record composition members as weak links and rewrite the
 * composition when a member is replaced.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.ConstProfile;
import eltabex.domain.variant.DefRampProfile;
import eltabex.domain.variant.DefaultProfile;
import eltabex.domain.variant.Variant;
import eltabex.domain.variant.VariantProfile;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

public class ExSpec extends NamedPyroObject implements Serializable,
		Cloneable, ICustomFDSPropsContainer, IDirectDependent {
	
	static final long serialVersionUID = 1L;
	
	/** a chemical spec selected from the predefined list */
	public static final int TYPE_PREDEFINED = 0;
	
	/** a user-defined chemical spec */
	public static final int TYPE_PRIMITIVE = 1;
	
	/**
	 * isLumped counts this type as lumped, as it does TYPE_LUMPED_VOLUME and
	 * TYPE_PREDEFINED_LUMPED.
	 */
	public static final int TYPE_LUMPED_MASS = 2;
	
	public static final int TYPE_LUMPED_VOLUME = 3;
	
	/**
	 * isPredefined, isPrimitive and isLumped all return false for this type, so compareTo ranks it
	 * only in its last tiers, and removeInvalidReplacements keeps it as a non-lumped candidate.
	 */
	public static final int TYPE_REAC_FUEL = 4;
	
	/** a predefined species which is treated as a lumped species */
	public static final int TYPE_PREDEFINED_LUMPED = 5;
	
	/**
	 * Codes for d_wtType, recording how the molecular weight is known; setMolecularWeight,
	 * setChemFormula and readResolve keep it in step.
	 */
	public static final int WT_NO_WEIGHT_SET = 0;
	public static final int WT_MOL_WEIGHT_SET = 1;
	public static final int WT_FORMULA_SET = 2;
	
	public static final int ID_NONE = 0;
	
	/**
	 * Builds a three-choice profile: the default, a constant whose value def is converted by
	 * SIUS.newud for varType, and a custom ramp keyed on the single input given.
	 */
	private static VariantProfile newVarProf(int varType, DefRampProfile.Input rampInputT, double def) {
		return new VariantProfile(
			new DefaultProfile(Intl.intl("Default")),
			new ConstProfile(Intl.intl("Constant"), varType, SIUS.newud(def, varType)),
			new DefRampProfile(Intl.intl("Custom"), varType, new DefRampProfile.Input[] { rampInputT }));
	}
	
	/**
	 * These shared profiles supply the default Variants that each new PrimitiveParams starts from;
	 * the spec-heat ramp is keyed on HEAT, while diffusivity and viscosity ramps are keyed on
	 * TIME.
	 */
	public static final VariantProfile SPECHEAT_PROFILE =
		newVarProf(11, DefRampProfile.Input.HEAT, 0);
	
	public static final VariantProfile DIFFUSIVITY_PROFILE =
		newVarProf(27, DefRampProfile.Input.TIME, 0);
	
	public static final VariantProfile VISCOSITY_PROFILE =
		newVarProf(41, DefRampProfile.Input.TIME, 0);
	
	/**
	 * Holds the advanced properties of a spec. A Variant field counts as unset while it
	 * isDefault(), and the two Lennard-Jones doubles carry separate set flags. Each setter reports
	 * through the owning spec.
	 */
	static public class PrimitiveParams implements Serializable, Cloneable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Owner to notify on change; clone(ExSpec) and ExSpec.readObject reassign it, and
		 * changedEvt fails if it is null.
		 */
		private ExSpec d_spec;
		
		private Variant d_diffusivityVar;
		
		private Variant d_viscosityVar;
		
		private double d_sigmaLJ;
		/**
		 * The flag, not the value, says whether sigma was given; the value is kept even while the
		 * flag is false.
		 */
		private boolean d_sigmaLJSet;
		
		private double d_epsilonKLJ;
		private boolean d_epsilonKLJSet;
		
		private String d_radCalSurrogate;
		
		private boolean d_aerosol;
		private UnitDouble d_densitySolid;
		private UnitDouble d_conductivitySolid;
		private UnitDouble d_meanDiameter;
		private Variant d_specHeat;
		
		private UnitDouble d_refTemp;
		/**
		 * d_refTemp keeps its 25 °C default while this flag is false; equals and hashCode look
		 * only at the temperature, not the flag.
		 */
		private boolean d_refTempSet;
		private Variant d_refEnthalpyVar;
		
		private Variant d_densityLiquidVar;
		private Variant d_specHeatLiquidVar;
		private Variant d_vapTempVar;
		private Variant d_meltTempVar;
		private Variant d_HoVaporizationVar;
		private Variant d_EoFormationVar;
		private Variant d_hvRefTempVar;

		/**
		 * The solid, diameter and reference-temperature values start filled in, with no set flag,
		 * so they always take part in equality.
		 */
		public PrimitiveParams(ExSpec spec) {
			d_spec = spec;
			
			d_diffusivityVar = DIFFUSIVITY_PROFILE.getDefault();
			
			d_viscosityVar = VISCOSITY_PROFILE.getDefault();
			
			d_sigmaLJ = 0;
			d_sigmaLJSet = false;
			
			d_epsilonKLJ = 0;
			d_epsilonKLJSet = false;
			
			d_radCalSurrogate = "";
			
			d_aerosol = false;
			d_densitySolid = new UnitDouble(1800, SI.KILOGRAM.divide(SI.METER.pow(3)));
			d_conductivitySolid = new UnitDouble(0.26, SI.WATT.divide(SI.METER).divide(SI.KELVIN));
			d_meanDiameter = new UnitDouble(1e-6, SI.METER);
			d_specHeat = SPECHEAT_PROFILE.getDefault();
			
			d_refTemp = new UnitDouble(25, SI.CELSIUS);
			d_refTempSet = false;
			d_refEnthalpyVar = Variant.DEFAULT;
			
			d_densityLiquidVar = Variant.DEFAULT;
			d_specHeatLiquidVar = SPECHEAT_PROFILE.getDefault();
			d_vapTempVar = Variant.DEFAULT;
			d_meltTempVar = Variant.DEFAULT;
			d_HoVaporizationVar = Variant.DEFAULT;
			d_EoFormationVar = Variant.DEFAULT;
			
			d_hvRefTempVar = Variant.DEFAULT;
		}
		
		/**
		 * Compares every property but the owner, so params belonging to two different specs can be
		 * equal; the Lennard-Jones pairs go through compareBoolDoublePair, where an unset value
		 * counts as zero.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PrimitiveParams)) {
				return false;
			}
			
			PrimitiveParams b = (PrimitiveParams) o;
			return theUtil.equal(getDiffusivity(), b.getDiffusivity()) &&
				theUtil.equal(getViscosity(), b.getViscosity()) &&
				compareBoolDoublePair(isSigmaLJSet(), b.isSigmaLJSet(),
					getSigmaLJ(), b.getSigmaLJ()) &&
				compareBoolDoublePair(isEpsilonKLJSet(), b.isEpsilonKLJSet(),
					getEpsilonKLJ(), b.getEpsilonKLJ()) &&
				theUtil.equal(getRadCalSurrogate(), b.getRadCalSurrogate()) &&
				theUtil.equal(isAerosol(), b.isAerosol()) &&
				theUtil.equal(getDensitySolid(), b.getDensitySolid()) &&
				theUtil.equal(getConductivitySolid(), b.getConductivitySolid()) &&
				theUtil.equal(getMeanDiameter(), b.getMeanDiameter()) &&
				theUtil.equal(getSpecHeat(), b.getSpecHeat()) &&
				theUtil.equal(getRefTemp(), b.getRefTemp()) &&
				theUtil.equal(getRefEnthalpy(), b.getRefEnthalpy()) &&
				theUtil.equal(getDensityLiquid(), b.getDensityLiquid()) &&
				theUtil.equal(getSpecHeatLiquid(), b.getSpecHeatLiquid()) &&
				theUtil.equal(getVapTemp(), b.getVapTemp()) &&
				theUtil.equal(getMeltTemp(), b.getMeltTemp()) &&
				theUtil.equal(getHoVaporization(), b.getHoVaporization()) &&
				theUtil.equal(getEoFormation(), b.getEoFormation()) &&
				theUtil.equal(getHVRefTemp(), b.getHVRefTemp());
		}
		
		@Override
		public int hashCode() {
			int hash = 7;
				hash = 31 * hash + theUtil.hashCode(d_diffusivityVar);
				hash = 31 * hash + theUtil.hashCode(d_viscosityVar);
				// An unset Lennard-Jones value counts as 0, as in equals.
				hash = 31 * hash + theUtil.hashCode(d_sigmaLJSet ? d_sigmaLJ : 0.0);
				hash = 31 * hash + theUtil.hashCode(d_epsilonKLJSet ? d_epsilonKLJ : 0.0);
				hash = 31 * hash + theUtil.hashCode(d_radCalSurrogate);
				hash = 31 * hash + theUtil.hashCode(d_aerosol);
				hash = 31 * hash + theUtil.hashCode(d_densitySolid);
				hash = 31 * hash + theUtil.hashCode(d_conductivitySolid);
				hash = 31 * hash + theUtil.hashCode(d_meanDiameter);
				hash = 31 * hash + theUtil.hashCode(d_specHeat);
				hash = 31 * hash + theUtil.hashCode(d_refTemp);
				hash = 31 * hash + theUtil.hashCode(d_refEnthalpyVar);
				hash = 31 * hash + theUtil.hashCode(d_densityLiquidVar);
				hash = 31 * hash + theUtil.hashCode(d_specHeatLiquidVar);
				hash = 31 * hash + theUtil.hashCode(d_vapTempVar);
				hash = 31 * hash + theUtil.hashCode(d_meltTempVar);
				hash = 31 * hash + theUtil.hashCode(d_HoVaporizationVar);
				hash = 31 * hash + theUtil.hashCode(d_EoFormationVar);
				hash = 31 * hash + theUtil.hashCode(d_hvRefTempVar);
			return hash;
		}
		
		/**
		 * Treats an unset value as zero. For example, a set to 0 with b unset gives true, a set to
		 * 2.5 with b unset gives false, and both unset give true whatever the stored numbers are.
		 */
		public boolean compareBoolDoublePair(boolean a_set, boolean b_set, double a, double b) {
			if (a_set) {
				if (b_set) {
					return a == b;
				}
				return a == 0;
			} else if (b_set) {
				return b == 0;
			}
			return true;
		}
		
		/**
		 * Object.clone copies the field references, so the Variants and UnitDoubles are shared
		 * with the source and only the owner is replaced. The catch cannot be reached while the
		 * class implements Cloneable.
		 */
		public PrimitiveParams clone(ExSpec bSpec) {
			try {
				PrimitiveParams clone = (PrimitiveParams) super.clone();
				clone.d_spec = bSpec;
				return clone;
			} catch (CloneNotSupportedException e) {
				assert false;
				return null;
			}
		}
		
		/**
		 * Forwards every property change to the owning spec, which announces it as its own change.
		 */
		protected void changedEvt() {
			d_spec.changedEvt();
		}

		public Variant getDiffusivity() { return d_diffusivityVar; }
		public void setDiffusivity(Variant v) { d_diffusivityVar = v; changedEvt(); }
		public boolean isDiffusivitySet() { return !d_diffusivityVar.isDefault(); }
		
		public Variant getViscosity() { return d_viscosityVar; }
		public void setViscosity(Variant v) { d_viscosityVar = v; changedEvt(); }
		public boolean isViscositySet() { return !d_viscosityVar.isDefault(); }
		
		public double getSigmaLJ() { return d_sigmaLJ; }
		public void setSigmaLJ(double v, boolean set) { d_sigmaLJ = v; d_sigmaLJSet = set; changedEvt(); }
		public boolean isSigmaLJSet() { return d_sigmaLJSet; }
		
		public double getEpsilonKLJ() { return d_epsilonKLJ; }
		public void setEpsilonKLJ(double v, boolean set) { d_epsilonKLJ = v; d_epsilonKLJSet = set; changedEvt(); }
		public boolean isEpsilonKLJSet() { return d_epsilonKLJSet; }
		
		public String getRadCalSurrogate() { return d_radCalSurrogate; }
		public void setRadCalSurrogate(String s) { d_radCalSurrogate = s; changedEvt(); }
		
		public boolean isAerosol() { return d_aerosol; }
		public void setAerosol(boolean b) { d_aerosol = b; changedEvt(); }
		
		public UnitDouble getDensitySolid() { return d_densitySolid; }
		public void setDensitySolid(UnitDouble v) { d_densitySolid = v; changedEvt(); }
		
		public UnitDouble getConductivitySolid() { return d_conductivitySolid; }
		public void setConductivitySolid(UnitDouble v) { d_conductivitySolid = v; changedEvt(); }
		
		public UnitDouble getMeanDiameter() { return d_meanDiameter; }
		public void setMeanDiameter(UnitDouble v) { d_meanDiameter = v; changedEvt(); }
		
		public Variant getSpecHeat() { return d_specHeat; }
		public void setSpecHeat(Variant v) { d_specHeat = v; changedEvt(); }
		public boolean isSpecHeatSet() { return !d_specHeat.isDefault(); }
		
		public UnitDouble getRefTemp() { return d_refTemp; }
		public void setRefTemp(UnitDouble v, boolean set) { d_refTemp = v; d_refTempSet = set; changedEvt(); }
		public boolean isRefTempSet() { return d_refTempSet; }
		
		public Variant getRefEnthalpy() { return d_refEnthalpyVar; }
		/**
		 * A null argument resets the property to Variant.DEFAULT, so isRefEnthalpySet turns false;
		 * any other value is wrapped as a constant Variant. The setters below that take a
		 * UnitDouble follow the same rule.
		 */
		public void setRefEnthalpy(UnitDouble v) {
			if (v != null) { d_refEnthalpyVar = Variant.constant(v); } 
			else { d_refEnthalpyVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isRefEnthalpySet() { return !d_refEnthalpyVar.isDefault(); }
		
		public Variant getDensityLiquid() { return d_densityLiquidVar; }
		public void setDensityLiquid(UnitDouble v) {
			if (v != null) { d_densityLiquidVar = Variant.constant(v); }
			else { d_densityLiquidVar = Variant.DEFAULT; }
			changedEvt(); }
		public boolean isDensityLiquidSet() { return !d_densityLiquidVar.isDefault(); }
		
		public Variant getSpecHeatLiquid() { return d_specHeatLiquidVar; }
		public void setSpecHeatLiquid(Variant v) { d_specHeatLiquidVar = v; changedEvt(); }
		public boolean isSpecHeatLiquidSet() { return !d_specHeatLiquidVar.isDefault(); }
		
		public Variant getVapTemp() { return d_vapTempVar; }
		public void setVapTemp(UnitDouble v) {
			if (v != null) { d_vapTempVar = Variant.constant(v); }
			else { d_vapTempVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isVapTempSet() { return !d_vapTempVar.isDefault(); }
		
		public Variant getMeltTemp() { return d_meltTempVar; }
		public void setMeltingTemp(UnitDouble v) {
			if (v != null) { d_meltTempVar = Variant.constant(v); }
			else { d_meltTempVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isMeltingTempSet() { return !d_meltTempVar.isDefault(); }
		
		public Variant getHoVaporization() { return d_HoVaporizationVar; }
		public void setHoVaporization(UnitDouble v) {
			if (v != null) { d_HoVaporizationVar = Variant.constant(v); }
			else { d_HoVaporizationVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isHoVaporizationSet() { return !d_HoVaporizationVar.isDefault(); }
		
		public Variant getEoFormation() { return d_EoFormationVar; }
		public void setEoFormation(UnitDouble v) {
			if (v != null) { d_EoFormationVar = Variant.constant(v); }
			else { d_EoFormationVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isEoFormationSet() { return !d_EoFormationVar.isDefault(); }
		
		public Variant getHVRefTemp() { return d_hvRefTempVar; }
		public void setHVRefTemp(UnitDouble v) {
			if (v != null) { d_hvRefTempVar = Variant.constant(v); }
			else { d_hvRefTempVar = Variant.DEFAULT; }
			changedEvt();
		}
		public boolean isHVRefTempSet() { return !d_hvRefTempVar.isDefault(); }
	}
	
	/**
	 * Free-text note; getFYI returns "" when this is null.
	 */
	private String d_fyi;
	
	private int d_type;
	
	/**
	 * Marks a shared, globally defined instance. readResolve replaces such an instance on
	 * deserialization, and the copy constructor always clears this flag.
	 */
	private boolean d_isStatic;
	
	//////////////////////////////////////////
	// primitive (non-lumped) fields
	//////////////////////////////////////////
	private UnitDouble d_molWt; 	 //species molecular weight.
	
	private double d_massFrac0;		//initial mass fraction of this species.
	private String d_formula;		//the chemical formula of the species
	private int d_wtType;	 //whether the user entered the MW or a formula to calculate it.
	
	//////////////////////////////////////////
	// lumped-mass fields
	//////////////////////////////////////////
	private Map<ExSpec,Double> d_composition;
	/**
	 * May be null after deserialization, in which case readResolve sets it to AUTO.
	 */
	private LUMPED_RULE d_lumpedOnlyRule;
	private boolean d_background;
	
	private PrimitiveParams d_primParams;	//more advanced properties.

	//////////////////////////////////////////
	// custom FDS parameters
	//////////////////////////////////////////
	private CustomFDSProps d_advancedProps;
	
	public ExSpec(String name, int type) { this(name, type, false); }
	
	/**
	 * Starts with a molecular weight of 29 in the SI unit system's molecular-weight unit, marked
	 * WT_MOL_WEIGHT_SET, with an empty insertion-ordered composition and a PrimitiveParams owned
	 * by this spec.
	 */
	public ExSpec(String name, int type, boolean isStatic) {
		super(name);
		
		UnitSystem us = SIUS.getInstance();
		d_type = type;
		d_fyi = "";
		d_isStatic = isStatic;
		d_massFrac0 = 0;
		d_molWt = new UnitDouble(29, us.getMolecularWeightUnit());
		d_formula = "";
		d_wtType = WT_MOL_WEIGHT_SET;
		d_background = false;
		
		d_composition = new LinkedHashMap<ExSpec,Double>();
		d_lumpedOnlyRule = LUMPED_RULE.AUTO;
		
		d_primParams = new PrimitiveParams(this);
		d_advancedProps = CustomFDSProps.EMPTY;
	}
	
	/**
	 * The setters run in order, and each fires changedEvt. setMolecularWeight and setChemFormula
	 * each adjust d_wtType, so setWtType follows them to restore the source's exact value. The
	 * composition map is copied, but its keys are the same ExSpec objects. setPrimParams clones
	 * the params with this spec as their owner.
	 */
	public ExSpec(ExSpec copyFrom) {
		d_isStatic = false;
		
		setName(copyFrom.getName());
		setFYI(copyFrom.getFYI());
		setMassFrac0(copyFrom.getMassFrac0());
		setMolecularWeight(copyFrom.getMolecularWeight());
		setChemFormula(copyFrom.getChemFormula());
		setWtType(copyFrom.getWtType());
		setComposition(copyFrom.getType(), new LinkedHashMap<ExSpec,Double>(copyFrom.getComposition()));
		setType(copyFrom.getType());
		setLumpedComponentOnlyRule(copyFrom.getLumpedComponentOnlyRule());
		setIsBackgroundSpec(copyFrom.isBackgroundSpec());
		setPrimParams(copyFrom.getPrimParams());
		setCustomFDSProps(copyFrom.getCustomFDSProps());
	}
	
	/**
	 * A stream with no weight type but a non-empty formula is upgraded to WT_FORMULA_SET. A static
	 * instance then gives way to the shared predefined object of the same name, which discards
	 * this copy along with the upgrade.
	 */
	private Object readResolve() throws ObjectStreamException {
		if (getWtType() == WT_NO_WEIGHT_SET &&
			getChemFormula().length() > 0) {
			setWtType(WT_FORMULA_SET);
		}

		if (isStaticInstance()) {
			return ExSpecList.getPredefinedSpecies(getName());
		}
		
		if (d_lumpedOnlyRule == null) {
			d_lumpedOnlyRule = LUMPED_RULE.AUTO;		
		}
		
		return this;
	}
	
	/**
	 * Takes the superclass hash rather than hashing the fields that equals compares.
	 */
	@Override
	public int hashCode() { return super.hashCode(); }	
		
	/** static instances are ExSpecs which are defined at a global level
	 */
	public boolean isStaticInstance() {
		return d_isStatic;
	}
	
	/**
	 * Reconnects the params to this spec, since the stored back-reference is not relied on. It
	 * also guarantees an insertion-ordered composition map and never leaves it null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		
		//primParams
		d_primParams.d_spec = this;
		
		//d_composition
		if(d_composition == null) {
			d_composition = new LinkedHashMap<ExSpec,Double>();
		} else if(!(d_composition instanceof LinkedHashMap)) {
			d_composition = new LinkedHashMap<ExSpec,Double>(d_composition);
		}
	}
	
	public String getFYI() { return d_fyi == null ? "" : d_fyi; }
	/** sets a free-form information field for the spec which can be used to store any information
	 * relevant to the user. */
	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}
	
	/**
	 * Returns a new spec built by the copy constructor, so the result is never static and owns its
	 * own PrimitiveParams.
	 */
	@Override
	public Object clone() {
		return new ExSpec(this);
	}
	
	/**
	 * Ignores type, formula, weight type, the background flag and static status. Two specs that
	 * differ only in those fields count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExSpec)) return false;
		ExSpec b = (ExSpec)o;
		
		return getName().equals(b.getName()) &&
			getFYI().equals(b.getFYI()) &&
			getMolecularWeight().equals(b.getMolecularWeight()) &&
			getMassFrac0() == b.getMassFrac0() &&
			getPrimParams().equals(b.getPrimParams()) &&
			getLumpedComponentOnlyRule().equals(b.getLumpedComponentOnlyRule()) &&
			Util.isObjMapEqual(getComposition(), b.getComposition()) &&
			getCustomFDSProps().equals(b.getCustomFDSProps());
	}

	public int getType() { return d_type; }
	public void setType(int v) {
		d_type = v;
		changedEvt();
	}
	
	/**
	 * Changes the type without a separate event, and stores the caller's map itself, so later
	 * edits to that map change this spec's composition.
	 */
	public void setComposition(int moveToType, Map<ExSpec,Double> map) {
		d_type = moveToType;
		d_composition = map;
		changedEvt();
	}
	
	public Map<ExSpec,Double> getComposition() {
		return d_composition;
	}
	
	public double getMassFrac0() { return d_massFrac0; }
	public void setMassFrac0(double frac) {
		d_massFrac0 = frac;
		changedEvt();
	}
	
	public UnitDouble getMolecularWeight() { return d_molWt; }
	/**
	 * Derives the weight type from the value. For example, 28.0 gives WT_MOL_WEIGHT_SET, while 0
	 * gives WT_NO_WEIGHT_SET even when a formula is present; v must be non-null.
	 */
	public void setMolecularWeight(UnitDouble v) {
		d_molWt = v;
		if(v.getValueNoUnit() > 0) {
			d_wtType = WT_MOL_WEIGHT_SET;
		} else  {
			d_wtType = WT_NO_WEIGHT_SET;			
		}
		changedEvt();
	}
	
	public String getChemFormula() { return d_formula; }
	/**
	 * A non-empty formula marks the weight as formula-derived, while "" leaves d_wtType as it was;
	 * s must be non-null.
	 */
	public void setChemFormula(String s) {
		d_formula = s;
		if(s.length() > 0) {
			d_wtType = WT_FORMULA_SET;
		}
		changedEvt();
	}
	
	public int getWtType() { return d_wtType; }
	/**
	 * Unlike the other setters, this one fires no changedEvt.
	 */
	public void setWtType(int v) { d_wtType = v; }
	
	public LUMPED_RULE getLumpedComponentOnlyRule() { return d_lumpedOnlyRule; }
	public void setLumpedComponentOnlyRule(LUMPED_RULE rule) {
		d_lumpedOnlyRule = rule;
		changedEvt();
	}
	
	public boolean isBackgroundSpec() { return d_background; }
	public void setIsBackgroundSpec(boolean b) {
		d_background = b;
		changedEvt();
	}
	
	/**
	 * True only when the custom props hold BACKGROUND with exactly the text ".TRUE."; any other
	 * spelling or case gives false.
	 */
	public boolean isAdvancedRecBackgroundSpec() {
		if (d_advancedProps.getProps().containsKey("BACKGROUND") &&
			d_advancedProps.getProps().get("BACKGROUND").equals(".TRUE.")) { return true; }
		else { return false; }
	}
	
	@Override
	public void getCustomFDSTypes(Collection<String> out) {
		out.add("SPEC");
	}
	
	/**
	 * The key is ignored, because a spec holds a single set of custom props.
	 */
	@Override
	public CustomFDSProps getCustomFDSProps(String key) {
		return d_advancedProps;
	}
	
	@Override
	public void setCustomFDSProps(String key, CustomFDSProps props) {
		d_advancedProps = props;
		changedEvt();
	}
	
	public PrimitiveParams getPrimParams() {
		return d_primParams;
	}
	
	private void setPrimParams(PrimitiveParams prarams) {
		d_primParams = prarams.clone(this);
		changedEvt();
	}
	
	/**
	 * Orders species in tiers: background predefined or primitive species first, then other
	 * predefined, then other primitive, then background lumped, then the rest.
	 * TYPE_PREDEFINED_LUMPED is not TYPE_PREDEFINED, so it falls into the lumped tiers. Example: a
	 * background primitive against a plain predefined spec returns -1 at the first test.
	 */
	public int compareTo(ExSpec sb) {
		if (isFirstPrimitive() && sb.isFirstPrimitive()) {
			return defaultCompare(this, sb);
		} else if (isFirstPrimitive()) { return -1;
		} else if (sb.isFirstPrimitive()) { return 1;
		}
			
		if (getType() == TYPE_PREDEFINED &&
			sb.getType() == TYPE_PREDEFINED) {
			return defaultCompare(this, sb);
		} else if (getType() == TYPE_PREDEFINED) {
			return -1;
		} else if (sb.getType() == TYPE_PREDEFINED) {
			return 1;
		}
		
		if (getType() == TYPE_PRIMITIVE &&
			sb.getType() == TYPE_PRIMITIVE) {
			return defaultCompare(this, sb);
		} else if (getType() == TYPE_PRIMITIVE) {
			return -1;
		} else if (sb.getType() == TYPE_PRIMITIVE) {
			return 1;
		}
		
		if (isFirstLumped() && !sb.isFirstLumped()) { 
			return -1; 
		} else if (sb.isFirstLumped() && !isFirstLumped()) {
			return 1;
		}
		
		return defaultCompare(this, sb);
	}
	
	/**
	 * Breaks ties by identity hash, so the order among peers holds within one run but not from run
	 * to run.
	 */
	private static int defaultCompare(ExSpec sa, ExSpec sb) {
		return Integer.compare(System.identityHashCode(sa), System.identityHashCode(sb));
	}
	
	public boolean isPredefined() {
		return d_type == TYPE_PREDEFINED || d_type == TYPE_PREDEFINED_LUMPED;
	}
	
	public boolean isPrimitive() {
		return d_type == TYPE_PRIMITIVE;
	}
	
	public boolean isLumped() {
		return d_type == TYPE_LUMPED_MASS || d_type == TYPE_LUMPED_VOLUME ||
			d_type == TYPE_PREDEFINED_LUMPED;
	}
	
	/**
	 * A spec counts as background if either its own flag is set or its custom props set
	 * BACKGROUND.
	 */
	private boolean isFirstPrimitive() {
		return ((d_type == TYPE_PREDEFINED || d_type == TYPE_PRIMITIVE) &&
			(isBackgroundSpec() || isAdvancedRecBackgroundSpec()));
	}
	
	private boolean isFirstLumped() {
		return this.isLumped() && (isBackgroundSpec() || isAdvancedRecBackgroundSpec());
	}
	
	/**
	 * Records one weak link to each species in the composition.
	 */
	@Override
	public void takeDepSnapshot(DepList dep) {
		for (ExSpec mySpec : d_composition.keySet()) {
			dep.add(DLink.WEAK, mySpec);
		}
	}
	
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> replacements) {
		Util.keepIfNullOr(replacements, x ->  (x instanceof ExSpec) && (! ( (ExSpec)x ).isLumped()) );
	}
	
	/**
	 * oldSpec must be a key in the composition when the task is built, because its fraction is
	 * unboxed to a double at that point.
	 */
	@Override
	public Task taskReplaceDep(final IPyroObject oldSpec, final IPyroObject repSpec) {
		return new AReplaceRefTask<ExSpec>(oldSpec, repSpec) {
			
			private double oldVal = d_composition.get(oldSpec);
			private double replacementValOld = Double.NaN;
			
			// Setting repSpec merges the fractions. For example, with {A:0.3, B:0.2}, replacing A
			// by B gives B 0.5. Setting oldSpec undoes this by putting back B 0.2 and A 0.3.
			@Override protected void set(ExSpec newSpec) {
				if (newSpec == repSpec) {
					// The NaN check ensures that repSpec's own prior fraction is read only once,
					// so running the swap again does not re-read the merged 0.5.
					if (Double.isNaN(replacementValOld)) {
						replacementValOld = d_composition.getOrDefault(repSpec, 0.0);
					}
					
					d_composition.remove(oldSpec);
					// With a null replacement, the old member is simply dropped.
					if (repSpec != null) {
						d_composition.put(newSpec, oldVal + replacementValOld);
					}
					
				} else if (newSpec == oldSpec) {
					// A replacement whose prior fraction was 0, or was absent, is removed on undo
					// rather than restored.
					if (replacementValOld > 0) {
						d_composition.put((ExSpec) repSpec, replacementValOld);
					} else {
						d_composition.remove(repSpec);
					}
					
					d_composition.put((ExSpec) oldSpec, oldVal);
				}
			}
		};
	}
	
	/**
	 * Nothing to update, so the empty task is returned.
	 */
	@Override
	public Task taskUpdateDep(IPyroObject oldSpec, Collection<Object> snapshot) {
		return EmptyTask.INSTANCE;
	}
	
	@Override
	public String toString() {
		return String.format("ExSpec[name=%s, type=%s, isStatic=%s]", getName(), d_type, d_isStatic);
	}
	
	/**
	 * Each constant carries its name passed through Intl.intl as its id.
	 */
	public enum LUMPED_RULE {
		AUTO(Intl.intl("AUTO")),
		TRUE(Intl.intl("TRUE")),
		FALSE(Intl.intl("FALSE"));
		
		public final String id;

		LUMPED_RULE(String id) {
			this.id = id;
		}
	}
}
