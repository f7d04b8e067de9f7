/*
 * Turns experimental species into FDS 6 SPEC records and uses reactions only as switches that
 * change how those species are written. markDependency scans what depends on each species and
 * fills two lists: species that must be written explicitly, and species that are only referenced
 * by other species. sortPyroObjects puts reactions ahead of species, so render sees every reaction
 * before any species. When render gets a reaction it sets the simple or complex flag. When it gets
 * a species it reads both flags and both lists to decide whether to write a SPEC record and
 * whether to mark it LUMPED_COMPONENT_ONLY.
 */
package eltabex.io.fds.v6.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.hvac.HvacFilter;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.variant.Variant;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.util.Lists;

public class ExSpecRenderer extends AFDS6Renderer {
    private final FDSNameMap d_nameMap;
    private final PinConnectionRenderer d_pinConns;
    /**
     * Set by render when it gets a reaction of type SIMPLE. It is never reset, so one simple
     * reaction affects every species rendered after it.
     */
    private boolean d_simpleReacDefined;
    private boolean d_complexReacDefined;
    /**
     * Filled by markDependency with species used by particles, HVAC filters, byproducts,
     * injections, init regions or smoke detectors. Such species are forced explicit and never
     * treated as auto-lumped.
     */
    private final List<ExSpec> d_requiresExplicit;
    /**
     * Filled by markDependency with species that only other species depend on.
     * isLumpedCompOnly_auto reads it.
     */
    private final List<ExSpec> d_lumpedComponentOnly;
    
    public ExSpecRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
        d_nameMap = nameMap;
        d_pinConns = pinConns;
        d_simpleReacDefined = false;
        d_complexReacDefined = false;
        d_requiresExplicit = new ArrayList<>();
        d_lumpedComponentOnly = new ArrayList<>();
    }
    
    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
        types.add(ExSpec.class);
        types.add(Reaction.class);
    }
    
    @Override
    public boolean render(IFDSRecordRenderer renderer, IPyroObject pobj) {
        // A reaction produces no record here. Returning true after setting the flag only records
        // the reaction type for the species that follow.
        if(pobj instanceof Reaction) {
            if(((Reaction)pobj).getReacType().equals(Reaction.ReacType.SIMPLE)) {
                d_simpleReacDefined = true;
            } else if(((Reaction)pobj).getReacType().equals(Reaction.ReacType.COMPLEX)) {
                d_complexReacDefined = true;
            }
            return true;
        }
        ExSpec exspec = (ExSpec)pobj;
        // Reaction fuel species return false, so this renderer writes no SPEC for them.
        if(exspec.getType() == ExSpec.TYPE_REAC_FUEL) {
            return false;
        }
        // Whether a SPEC is written depends on the reaction flags and on markDependency's explicit
        // list. That is why reactions must be rendered first.
        if(!ExSpecList.shouldRenderExplicit(exspec, d_simpleReacDefined, d_complexReacDefined, d_requiresExplicit.contains(exspec))) {
            return false;
        }
        
        FDSRenderRecord rec = FDS6Const.newRenderRecord("SPEC");
        rec.setValue("ID", exspec.getName());
        rec.setValue("FYI", exspec.getFYI(), false);
        rec.setValue("MASS_FRACTION_0", exspec.getMassFrac0(), false);
        rec.setValue("BACKGROUND", exspec.isBackgroundSpec(), false);
        if(exspec.getType() == ExSpec.TYPE_PRIMITIVE) {
            // Only one of FORMULA or MW is written, chosen by which one the species defines. Any
            // other weight type writes neither.
            if(exspec.getWtType() == ExSpec.WT_FORMULA_SET) {
                rec.setValue("FORMULA", exspec.getChemFormula());
            } else if(exspec.getWtType() == ExSpec.WT_MOL_WEIGHT_SET) {
                rec.setValue("MW", exspec.getMolecularWeight());
            }
            
            // Ramp-valued properties are collected under generated IDs and written together at the
            // end of this branch. Each SPEC field then refers to its ramp by that ID instead of
            // holding values inline.
            Map<String, Ramp> rmap = new HashMap<>();
            ExSpec.PrimitiveParams params = exspec.getPrimParams();
            if(params.isDiffusivitySet()) {
                Variant var = params.getDiffusivity();
                if(var.isConstant()) {
                    rec.setValue("DIFFUSIVITY", var.val, false);
                } else if(var.isRamp()) {
                    // The ramp ID is built from the name map, the species name and the property
                    // suffix, so each property of the same species gets its own ID.
                    String id = RampRenderer.createID(d_nameMap, exspec.getName(), "RAMP_D");
                    rmap.put(id, (Ramp)var.val);
                    rec.setValue("RAMP_D", id, false);
                }
            }
            if(params.isViscositySet()) {
                Variant var = params.getViscosity();
                if(var.isConstant()) {
                    rec.setValue("VISCOSITY", var.val, false);
                } else if(var.isRamp()) {
                    String id = RampRenderer.createID(d_nameMap, exspec.getName(), "RAMP_MU");
                    rmap.put(id, (Ramp)var.val);
                    rec.setValue("RAMP_MU", id, false);
                }
            }
            if(params.isSigmaLJSet()) {
                rec.setValue("SIGMALJ", params.getSigmaLJ(), false);
            }
            if(params.isEpsilonKLJSet()) {
                rec.setValue("EPSILONKLJ", params.getEpsilonKLJ(), false);
            }
            if(!params.getRadCalSurrogate().isEmpty()) {
                rec.setValue("RADCAL_ID", params.getRadCalSurrogate(), false);
            }
            if(params.isAerosol()) {
                rec.setValue("AEROSOL", params.isAerosol(), false);
                rec.setValue("DENSITY_SOLID", params.getDensitySolid(), false);
                rec.setValue("CONDUCTIVITY_SOLID", params.getConductivitySolid(), false);
                rec.setValue("MEAN_DIAMETER", params.getMeanDiameter(), false);
            }
            if(params.isSpecHeatSet()) {
                Variant var = params.getSpecHeat();
                if(var.isConstant()) {
                    rec.setValue("SPECIFIC_HEAT", var.val, false);
                } else if(var.isRamp()) {
                    String id = RampRenderer.createID(d_nameMap, exspec.getName(), "RAMP_CP");
                    rmap.put(id, (Ramp)var.val);
                    rec.setValue("RAMP_CP", id, false);
                }
            }
            if(params.isRefTempSet()) {
                rec.setValue("REFERENCE_TEMPERATURE", params.getRefTemp(), false);
            }
            if(params.isRefEnthalpySet()) {
                // The assertion runs only with assertions enabled. Otherwise the stored value is
                // written whether or not it is constant.
                assert (params.getRefEnthalpy().isConstant());
                rec.setValue("REFERENCE_ENTHALPY", params.getRefEnthalpy().val, false);
            }
            if(params.isDensityLiquidSet()) {
                assert (params.getDensityLiquid().isConstant());
                rec.setValue("DENSITY_LIQUID", params.getDensityLiquid().val, false);
            }
            if(params.isSpecHeatLiquidSet()) {
                Variant var = params.getSpecHeatLiquid();
                if(var.isConstant()) {
                    rec.setValue("SPECIFIC_HEAT_LIQUID", var.val, false);
                } else if(var.isRamp()) {
                    String id = RampRenderer.createID(d_nameMap, exspec.getName(), "RAMP_CP_L");
                    rmap.put(id, (Ramp)var.val);
                    rec.setValue("RAMP_CP_L", id, false);
                }
            }
            if(params.isVapTempSet()) {
                assert (params.getVapTemp().isConstant());
                rec.setValue("VAPORIZATION_TEMPERATURE", params.getVapTemp().val, false);
            }
            if(params.isMeltingTempSet()) {
                assert (params.getMeltTemp().isConstant());
                rec.setValue("MELTING_TEMPERATURE", params.getMeltTemp().val, false);
            }
            if(params.isHoVaporizationSet()) {
                assert (params.getHoVaporization().isConstant());
                rec.setValue("HEAT_OF_VAPORIZATION", params.getHoVaporization().val, false);
            }
            if(params.isEoFormationSet()) {
                assert (params.getEoFormation().isConstant());
                rec.setValue("ENTHALPY_OF_FORMATION", params.getEoFormation().val, false);
            }
            if(params.isHVRefTempSet()) {
                assert (params.getHVRefTemp().isConstant());
                rec.setValue("H_V_REFERENCE_TEMPERATURE", params.getHVRefTemp().val, false);
            }
            
            // The collected ramps are rendered here, before the SPEC record itself is handed on at
            // the end of render. A species with no ramp properties passes an empty map.
            RampRenderer.render(renderer, rmap, d_pinConns);
        } else if(exspec.getType() == ExSpec.TYPE_LUMPED_MASS || exspec.getType() == ExSpec.TYPE_LUMPED_VOLUME) {
            // The composition map becomes two parallel lists, presized with nulls so that set can
            // fill them by index. Index i in SPEC_ID always matches index i in the fraction list.
            // For example, the composition {A=0.2, B=0.8} gives SPEC_ID [A, B] and fractions [0.2,
            // 0.8], in the map's iteration order.
            int numSpecies = exspec.getComposition().entrySet().size();
            List<String> specIDs = Lists.filled(numSpecies, (String)null);
            List<Double> fracs = Lists.filled(numSpecies, (Double)null);
            int ix = 0;
            for(Map.Entry<ExSpec, Double> ent : exspec.getComposition().entrySet()) {
                specIDs.set(ix, ent.getKey().getName());
                fracs.set(ix, ent.getValue());
                ++ix;
            }
            rec.setValue("SPEC_ID", specIDs, false);
            if(exspec.getType() == ExSpec.TYPE_LUMPED_MASS) {
                rec.setValue("MASS_FRACTION", fracs, false);
            } else {
                rec.setValue("VOLUME_FRACTION", fracs, false);
            }
        }
        
        // AUTO lumps only when at least one reaction has been seen and the auto test passes. TRUE
        // always lumps, and any other rule leaves the value false. The flag is written even when
        // false.
        boolean lumpedForm = false;
        if(exspec.getLumpedComponentOnlyRule().equals(ExSpec.LUMPED_RULE.AUTO)) {
            if(d_simpleReacDefined || d_complexReacDefined) {
                if(isLumpedCompOnly_auto(exspec)) {
                    lumpedForm = true;
                }
            }
        } else if(exspec.getLumpedComponentOnlyRule().equals(ExSpec.LUMPED_RULE.TRUE)) {
            lumpedForm = true;
        }
        rec.setValue("LUMPED_COMPONENT_ONLY", lumpedForm, false);
        
        renderCustomFDSProps(rec, exspec);
        
        renderer.render(rec, pobj);
        return true;
    }
    
    /**
     * A species is auto-lumped in three cases. First, only other species depend on it, it is
     * predefined or primitive, and it has no custom properties. Second, it is not forced explicit,
     * has zero initial mass fraction, has no custom properties, and is either an air component or,
     * when a simple reaction exists, a product component. Third, any other case returns false.
     */
    private boolean isLumpedCompOnly_auto(ExSpec spec) {
        boolean simpleVal = spec.getType() == ExSpec.TYPE_PREDEFINED || spec.getType() == ExSpec.TYPE_PRIMITIVE;
        boolean deferFlag = d_lumpedComponentOnly.contains(spec);
        boolean noCustomProps = spec.getCustomFDSProps().isEmpty();
        boolean lumpFlag = ExSpecList.LUMPED_AIR_COMPS.contains(spec.getName()) || ExSpecList.LUMPED_PRODUCT_COMPS.contains(spec.getName());
        if(deferFlag && simpleVal && noCustomProps) {
            return true;
        }
        // A species forced explicit, or with a positive initial mass fraction, skips both
        // name-based rules.
        if(!d_requiresExplicit.contains(spec) && spec.getMassFrac0() <= 0.0) {
            if(d_simpleReacDefined && lumpFlag && noCustomProps) {
                return true;
            }
            if(ExSpecList.LUMPED_AIR_COMPS.contains(spec.getName()) && noCustomProps) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean markDependency(DepSnapshot depSsnap, IPyroObject depObj, boolean newObj) {
        if(!(depObj instanceof ExSpec)) {
            return false;
        }
        ExSpec spec = (ExSpec)depObj;
        // A species with a positive initial mass fraction counts as depended on at once, and
        // neither list is touched.
        if(spec.getMassFrac0() > 0.0) {
            return true;
        }
        boolean res = false;
        boolean cannotLumped = false;
        boolean product = false;
        // Each dependent is examined. An active simple reaction on a species equal to a predefined
        // one returns false straight away, leaving the species out of both lists even if earlier
        // dependents would have added it.
        for(Dependency dep : depSsnap.getDependents(depObj)) {
            if(dep.source instanceof Reaction) {
                if(((Reaction)dep.source).getReacType().equals(Reaction.ReacType.SIMPLE)) {
                    if(ExSpecList.equalsPredefinedSpecies(spec) && ((Reaction)dep.source).isActive()) {
                        return false;
                    }
                } else {
                    // Complex reactions count only when active. An inactive one adds nothing.
                    if(((Reaction)dep.source).isActive()) {
                        res = true;
                    }
                }
            } else if(dep.source instanceof Particle || dep.source instanceof HvacFilter ||
                    dep.source instanceof ReacByproducts || dep.source instanceof SpecInjList ||
                    dep.source instanceof InitRegion || dep.source instanceof SmokeDetector) {
                cannotLumped = true;
                res = true;
            } else if(dep.source instanceof ExSpec) {
                product = true;
                res = true;
            } else {
                res = true;
            }
        }
        
        // A species that cannot be lumped goes only to the explicit list, even if another species
        // also depends on it.
        if(cannotLumped) {
            d_requiresExplicit.add(spec);
        } else if(product) {
            d_lumpedComponentOnly.add(spec);
        }
        return res;
    }
    
    @Override
    public Collection<IPyroObject> sortPyroObjects(Collection<IPyroObject> objs) {
        // An empty input is returned as is, without copying.
        if(objs.isEmpty()) {
            return objs;
        }
        
        //make a list version that can be sorted
        List<IPyroObject> olist = new ArrayList<>(objs);
        
        // Reactions sort before species. Species sort by their own compareTo. Reactions are
        // ordered by identity hash, which is arbitrary, and any other pair compares equal.
        // Collections.sort is stable, so elements that compare equal keep their input order.
        Collections.sort(olist, (obj1, obj2) -> {
            if(obj1 instanceof Reaction && obj2 instanceof Reaction) {
                return Integer.compare(System.identityHashCode(obj1), System.identityHashCode(obj2));
            } else if(obj1 instanceof Reaction && obj2 instanceof ExSpec) {
                return -1;
            } else if(obj1 instanceof ExSpec && obj2 instanceof Reaction) {
                return 1;
            } else if(obj1 instanceof ExSpec && obj2 instanceof ExSpec) {
                return ((ExSpec)obj1).compareTo((ExSpec)obj2);
            } else {
                return 0;
            }
        });
        
        return olist;
    }
}
