/*
 * Turns SPEC and REAC records into entries in the container's extra species list and works out
 * what they are made of once parsing ends. process handles one record at a time. A REAC record
 * only sets a flag. A SPEC record builds a new ExSpec or reuses one, then either fills its
 * primitive parameters directly or, for lumped and predefined species, queues it in d_lumpedSpecs
 * and moves its primitive fields into custom FDS properties with a warning. done then adds either
 * implicit species or air species, depending on the flag. postProcess settles conflicting
 * background flags and builds compositions from the queued SPEC_ID lists.
 */
package eltabex.io.fds.v6.parsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.variant.Variant;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSStringRenderer;
import eltabex.io.fds.v6.renderers.FDSNameMap;
import eltabex.io.fds.v6.renderers.PinConnectionRenderer;
import eltabex.io.fds.v6.renderers.RampRenderer;

import thunderheadeng.units.UnitDouble;

/**
 * Parser for records which add species to EltaBex's extra species list.
 * 
 * @see eltabex.domain.ExSpec
 * @see eltabex.domain.ExSpecList
 * @see FDS6ParsingInfo
 */
public class ExSpecParser extends AFDS6Parser
{
    private int d_specIx = 0;
    /**
     * Set by any REAC record and read in done. It decides whether implicit species or the air
     * species are added.
     */
    private boolean d_isReactionDefined = false;

    /**
     * Holds the species accepted by process, in record order. getSpec indexes into this list. The
     * duplicate-ID check and the background cleanup in postProcess look only at these species, not
     * at species already in the container list.
     */
    private final List<ExSpec> d_parsedSpecs = new ArrayList<>();

    /**
     * Maps each SPEC record whose composition is settled in postProcess to its species, keyed by
     * record so the SPEC_ID and fraction lists can be read again later. Predefined IDs land here
     * even without composition fields, and the LinkedHashMap resolves them in record order.
     */
    private final Map<FDSParseRecord, ExSpec> d_lumpedSpecs = new LinkedHashMap<>();

    /**
     * Create a new spec parser.
     * 
     * @param parsingInfo a FDS6ParsingInfo
     */
    public ExSpecParser(FDS6ParsingInfo parsingInfo) {
        super(parsingInfo);
    } // ExSpecParser

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.IFDSRecordParser#getRecordTypes(java.util.
     * Set)
     */
    @Override
    public void getRecordTypes(Set<String> recTypes) {
        // Registering REAC routes reaction records to process. There they only set
        // d_isReactionDefined and add no species.
        recTypes.add("SPEC");
        recTypes.add("REAC");
    } // getRecordTypes

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.IFDSRecordParser#getUnsupportedFields
     * (java.lang.String, java.util.Map)
     */
    @Override
    public void getUnsupportedFields(String recType, Map<String, String> unsuppMap) {
        // The same set is reported for both SPEC and REAC, because recType is not consulted.
        unsuppMap.put("ALIAS", "UNSUPPORTED");
        unsuppMap.put("CONDUCTIVITY", "UNSUPPORTED");
        unsuppMap.put("FIC_CONCENTRATION", "UNSUPPORTED");
        unsuppMap.put("FLD_LETHAL_DOSE", "UNSUPPORTED");
        unsuppMap.put("MASS_EXTINCTION_COEFFICIENT", "UNSUPPORTED");
        unsuppMap.put("PR_GAS", "UNSUPPORTED");
        unsuppMap.put("PRIMITIVE", "UNSUPPORTED");
        unsuppMap.put("RAMP_K", "UNSUPPORTED");
        unsuppMap.put("THIRD_BODY", "UNSUPPORTED");
    } // getUnsupportedFields

    // ==========================================

    /**
     * Get a spec by index. Indexes start at 0.
     * 
     * @param i an int: index
     * 
     * @return the spec at the given index or null if no such spec
     * exists
     */
    public ExSpec getSpec(int i) {
        // Indexes follow parse order, not the container list order. Example: with three parsed
        // species, getSpec(2) returns the last one and getSpec(3) returns null.
        if (i >= d_parsedSpecs.size()) {
            return null;
        } else {
            return d_parsedSpecs.get(i);
        }
    } // getSpec

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see
     * eltabex.io.fds.v6.parsers.AFDS6Parser#process(eltabex.io.fds.
     * FDSParseRecord)
     */
    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException
    {
        // If we're processing a reaction, set that flag, which will
        // result in us adding implicit species.
        if (rec.getType().equals("REAC")) {
            // This returns before any ID check, so a REAC record never creates a species. Only the
            // fact that one was seen matters, in done.
            d_isReactionDefined = true;
            return true;
        }

        // Verify that the record contains a valid species ID
        if (rec.contains("ID") == false) {
            // Without an ID the record is skipped with a warning and false is returned, so nothing
            // is added or queued.
            addWarning(rec, Intl.intl("Unable to process SPEC record: ID missing"),
                    Intl.intl("SPEC Record Ignored"));
            return false;
        }

        ExSpecList specList = getContainer().getExSpecList();
        String id = rec.getString("ID");
        // A predefined ID reuses the catalogue entry and never has primitive parameters applied
        // directly from the record.
        boolean idIsPredefined = ExSpecList.isPredefinedSpecies(id);

        // Verify that it is not a repeated ID
        if ((specList.get(id) != null) && (d_parsedSpecs.contains(specList.get(id)) == true)) {
            // Only an ID already taken by an earlier SPEC record in this parse counts as a
            // duplicate. An ID that matches a species placed in the list some other way is
            // accepted, and if it is predefined it is reused below.
            addWarning(rec, Intl.intl("Unable to process SPEC record: Duplicate ID"),
                    Intl.intl("SPEC Record Ignored"));
            return false;
        }

        ExSpec.PrimitiveParams pp;
        ExSpec spec = null;

        // A predefined species already in the list is updated in place. Otherwise a fresh copy of
        // the catalogue entry is built. Any other ID starts out as a primitive species.
        if (idIsPredefined) {
            if (specList.contains(ExSpecList.getPredefinedSpecies(id))) {
                spec = specList.get(id);
            } else {
                spec = new ExSpec(ExSpecList.getPredefinedSpecies(id));
            }
        } else {
            spec = new ExSpec(id, ExSpec.TYPE_PRIMITIVE);
        }

        // Set the properties
        spec.setFYI(rec.getString("FYI", false));

        if (rec.contains("MASS_FRACTION_0")) {
            spec.setMassFrac0(rec.getDouble("MASS_FRACTION_0"));
        }

        // The rule has three outcomes: TRUE or FALSE taken from the record, or AUTO when the field
        // is absent.
        if (rec.contains("LUMPED_COMPONENT_ONLY")) {
            if (rec.getBoolean("LUMPED_COMPONENT_ONLY")) {
                spec.setLumpedComponentOnlyRule(ExSpec.LUMPED_RULE.TRUE);
            } else {
                spec.setLumpedComponentOnlyRule(ExSpec.LUMPED_RULE.FALSE);
            }
        } else {
            spec.setLumpedComponentOnlyRule(ExSpec.LUMPED_RULE.AUTO);
        }

        // Several records may set BACKGROUND. postProcess clears it on all of them when more than
        // one parsed species claims it.
        spec.setIsBackgroundSpec(rec.getBoolean("BACKGROUND", true));

        // Any one of MASS_FRACTION, VOLUME_FRACTION or SPEC_ID marks the species as lumped.
        boolean hasCompId = rec.contains("MASS_FRACTION") || rec.contains("VOLUME_FRACTION")
                || rec.contains("SPEC_ID");
        // Lumped and predefined species skip the primitive block. Their primitive fields are
        // instead carried over as custom properties by parsePrimforAdvanced.
        if (hasCompId || idIsPredefined) {
            // composition is resolved in postProcess
            d_lumpedSpecs.put(rec, spec);
        } else {
            if (idIsPredefined == false) {
                spec.setType(ExSpec.TYPE_PRIMITIVE);

                pp = spec.getPrimParams();

                // Each rampable property prefers its RAMP_ field over the constant value. A ramp
                // ID that does not resolve aborts the whole record with FDSRecordFormatException.
                // A property given by neither field keeps its current value.
                Variant diffVar = getRampableValue(rec, "DIFFUSIVITY", "RAMP_D",
                        RampInputs.TIME, 27);

                if (diffVar != null) {
                    pp.setDiffusivity(diffVar);
                }

                Variant muVar = getRampableValue(rec, "VISCOSITY", "RAMP_MU",
                        RampInputs.TIME, 41);

                if (muVar != null) {
                    pp.setViscosity(muVar);
                }

                if (rec.contains("SIGMALJ")) {
                    pp.setSigmaLJ(rec.getDouble("SIGMALJ", true), true);
                }

                if (rec.contains("EPSILONKLJ")) {
                    pp.setEpsilonKLJ(rec.getDouble("EPSILONKLJ", true), true);
                }

                if (rec.contains("RADCAL_ID")) {
                    pp.setRadCalSurrogate(rec.getString("RADCAL_ID", true));
                }

                // Solid density, solid conductivity and mean diameter are read only for aerosols.
                // For other species they are ignored even when present.
                boolean isAerosol = rec.getBoolean("AEROSOL", true);

                if (isAerosol) {
                    pp.setAerosol(isAerosol);
                    pp.setDensitySolid(rec.getUnitDouble("DENSITY_SOLID", true));
                    pp.setConductivitySolid(rec.getUnitDouble("CONDUCTIVITY_SOLID", true));
                    pp.setMeanDiameter(rec.getUnitDouble("MEAN_DIAMETER", true));
                }

                // SPECIFIC_HEAT and SPECIFIC_HEAT_LIQUID request their ramps with the same unit
                // code, 11.
                Variant cpVar = getRampableValue(rec, "SPECIFIC_HEAT", "RAMP_CP",
                        RampInputs.TIME, 11);

                if (cpVar != null) {
                    pp.setSpecHeat(cpVar);
                }

                if (rec.contains("REFERENCE_TEMPERATURE")) {
                    pp.setRefTemp(rec.getUnitDouble("REFERENCE_TEMPERATURE", true), true);
                }

                if (rec.contains("REFERENCE_ENTHALPY")) {
                    pp.setRefEnthalpy(rec.getUnitDouble("REFERENCE_ENTHALPY", true));
                }

                if (rec.contains("DENSITY_LIQUID")) {
                    pp.setDensityLiquid(rec.getUnitDouble("DENSITY_LIQUID", true));
                }

                Variant cpLiquidVar = getRampableValue(rec, "SPECIFIC_HEAT_LIQUID", "RAMP_CP_L",
                        RampInputs.TIME, 11);

                if (cpLiquidVar != null) {
                    pp.setSpecHeatLiquid(cpLiquidVar);
                }

                if (rec.contains("VAPORIZATION_TEMPERATURE")) {
                    pp.setVapTemp(rec.getUnitDouble("VAPORIZATION_TEMPERATURE", true));
                }

                if (rec.contains("MELTING_TEMPERATURE")) {
                    pp.setMeltingTemp(rec.getUnitDouble("MELTING_TEMPERATURE", true));
                }

                if (rec.contains("HEAT_OF_VAPORIZATION")) {
                    pp.setHoVaporization(rec.getUnitDouble("HEAT_OF_VAPORIZATION", true));
                }

                if (rec.contains("ENTHALPY_OF_FORMATION")) {
                    pp.setEoFormation(rec.getUnitDouble("ENTHALPY_OF_FORMATION", true));
                }

                if (rec.contains("H_V_REFERENCE_TEMPERATURE")) {
                    pp.setHVRefTemp(rec.getUnitDouble("H_V_REFERENCE_TEMPERATURE", true));
                }

                // MW and FORMULA are stored on the species itself rather than in its primitive
                // parameters.
                if (rec.contains("MW")) {
                    spec.setMolecularWeight(rec.getUnitDouble("MW"));
                }

                if (rec.contains("FORMULA")) {
                    spec.setChemFormula(rec.getString("FORMULA", true));
                }
            }
        } // if

        // custom FDS properties
        parseCustomFDSProps(spec, rec);

        // more spec-specific properties to add to cust'm props
        if (hasCompId || idIsPredefined) {
            // Runs after parseCustomFDSProps, so the moved fields are merged with the custom
            // properties already parsed instead of replacing them.
            parsePrimforAdvanced(rec, spec, idIsPredefined);
        }

        // A record that throws while its primitive fields are read never reaches this call. It is
        // therefore absent from the list and from d_parsedSpecs.
        addSpec(rec, spec);
        return true;
    } // process

    //
    private void addSpec(FDSParseRecord rec, ExSpec spec) {
        // The order of steps is: add to the container list, report the object through
        // flagObjectAdded, then record it as parsed. The duplicate check in process depends on
        // that last step.
        getContainer().getExSpecList().add(spec);
        flagObjectAdded(spec);
        d_parsedSpecs.add(spec);
    } // addSpec

    //
    private Variant getRampableValue(FDSParseRecord rec, String baseName, String rampName,
            IRampInput rampType, int unitCode)
            throws FDSRecordFormatException
    {
        // Example: RAMP_D='R1' with DIFFUSIVITY=0.1 yields a ramp variant for R1 and ignores 0.1.
        // DIFFUSIVITY=0.1 alone yields a constant, and neither field yields null.
        String rampId = rec.getString(rampName);
        Variant v;

        if (rampId != null) {
            Ramp r = getParsingInfo().getRamp(rampId, rampType, unitCode, true);

            // A named ramp that getRamp cannot supply is treated as an error. It does not fall
            // back to the constant value.
            if (r == null) {
                throw new FDSRecordFormatException(rec, Intl.intl("Invalid ramp specified."));
            }

            v = Variant.ramp(r);
        } else {
            UnitDouble ud = rec.getUnitDouble(baseName, true);

            if (ud != null) {
                v = Variant.constant(ud);
            } else {
                v = null;
            }
        }

        return v;
    } // getRampableValue

    /**
     * Primitive fields on lumped or predefined species are not applied. Each one present is
     * rendered back to FDS text and kept as a custom property, and any referenced ramps are
     * rendered into the container's unprocessed records. Each of the two groups, fields and ramps,
     * raises its own warning when it is non-empty.
     */
    private void parsePrimforAdvanced(FDSParseRecord rec, ExSpec spec, boolean predefined) {
        List<String> specAdvProps = new ArrayList<>();

        // Only the fields in this list are moved. Composition fields such as MASS_FRACTION and
        // SPEC_ID stay out, because postProcess uses them.
        specAdvProps.add("MW");
        specAdvProps.add("FORMULA");

        specAdvProps.add("DIFFUSIVITY");
        specAdvProps.add("VISCOSITY");
        specAdvProps.add("SIGMALJ");
        specAdvProps.add("EPSILONKLJ");
        specAdvProps.add("RADCAL_ID");

        specAdvProps.add("AEROSOL");
        specAdvProps.add("DENSITY_SOLID");
        specAdvProps.add("CONDUCTIVITY_SOLID");
        specAdvProps.add("MEAN_DIAMETER");

        specAdvProps.add("SPECIFIC_HEAT");
        specAdvProps.add("REFERENCE_TEMPERATURE");
        specAdvProps.add("REFERENCE_ENTHALPY");

        specAdvProps.add("DENSITY_LIQUID");
        specAdvProps.add("SPECIFIC_HEAT_LIQUID");
        specAdvProps.add("VAPORIZATION_TEMPERATURE");
        specAdvProps.add("MELTING_TEMPERATURE");
        specAdvProps.add("HEAT_OF_VAPORIZATION");
        specAdvProps.add("ENTHALPY_OF_FORMATION");
        specAdvProps.add("H_V_REFERENCE_TEMPERATURE");

        Map<String, String> customFDSProps = new LinkedHashMap<>();

        FDSRenderProps props = EltaBex.getApp().getFDSRenderProps();

        // iterate over specAdvProps
        for (String prop : specAdvProps) {
            Object value = rec.get(prop);

            if (value != null) {
                // A field that has no definition in the record's spec is skipped without a
                // warning.
                FDSRecordSpec.Field field = rec.getSpec().fields.get(prop);

                if (field != null) {
                    String rendered = field.render(props, value);
                    collectCustomVal(customFDSProps, rendered);
                }
            }
        }

        if (customFDSProps.isEmpty() == false) {
            // The reason given depends on the case: predefined species cannot be modified, and
            // lumped species cannot take primitive parameters.
            String reason = predefined
                    ? Intl.intl("EltaBex does not support modifying predefined species.")
                    : Intl.intl("EltaBex does not support changing primitive parameters for lumped species.");
            String fmt = Intl.intl("Nonbasic fields used by Species %s moved to Advanced Records.");
            addWarning(rec, reason, String.format(fmt, spec.getName()));
        }

        Map<String, Ramp> ramps = new LinkedHashMap<>();
        String rampId;

        if (rec.contains("RAMP_D")) {
            rampId = rec.getString("RAMP_D");
            // Ramp IDs are stored quoted as FDS strings, for example RAMP_D='R1'. Because the
            // ramps map is keyed by ID, two properties that share one ramp render it only once.
            customFDSProps.put("RAMP_D", '\'' + rampId + '\'');
            ramps.put(rampId, getParsingInfo().getRamp(rampId, RampInputs.TIME,
                    27, true));
        }
        if (rec.contains("RAMP_MU")) {
            rampId = rec.getString("RAMP_MU");
            customFDSProps.put("RAMP_MU", '\'' + rampId + '\'');
            ramps.put(rampId,
                    getParsingInfo().getRamp(rampId, RampInputs.TIME,
                            41, true));
        }
        if (rec.contains("RAMP_CP")) {
            rampId = rec.getString("RAMP_CP");
            customFDSProps.put("RAMP_CP", '\'' + rampId + '\'');
            ramps.put(rampId, getParsingInfo().getRamp(rampId, RampInputs.TIME,
                    11, true));
        }
        if (rec.contains("RAMP_CP_L")) {
            rampId = rec.getString("RAMP_CP_L");
            customFDSProps.put("RAMP_CP_L", '\'' + rampId + '\'');
            // RAMP_CP_L is looked up with the same input and unit code as RAMP_CP.
            ramps.put(rampId, getParsingInfo().getRamp(rampId, RampInputs.TIME,
                    11, true));
        }

        if (ramps.isEmpty() == false) {
            String reason = predefined
                    ? Intl.intl("EltaBex does not support modifying predefined species.")
                    : Intl.intl("EltaBex does not support changing primitive parameters for lumped species.");
            String fmt = Intl.intl("Ramps used by Species %s moved to Additional Records.");
            addWarning(rec, reason, String.format(fmt, spec.getName()));

            // Reassigned with a null check, though the loop above already called EltaBex.getApp()
            // without one.
            props = (EltaBex.getApp() != null) ? EltaBex.getApp().getFDSRenderProps()
                    : new FDSRenderProps();
            FDSNameMap nameMap = new FDSNameMap();
            PinConnectionRenderer pinCR = new PinConnectionRenderer(nameMap);
            FDSStringRenderer r = new FDSStringRenderer(props);
            // The ramps are rendered with a new, empty name map. The resulting text is then
            // appended to the container's existing unprocessed records rather than replacing them.
            RampRenderer.render(r, ramps, pinCR);

            getParsingInfo().getContainer().setUnprocessedRecords(
                    getParsingInfo().getContainer().getUnprocessedRecords() + r.toString());
        }

        // Merges the moved fields with the properties set earlier by parseCustomFDSProps.
        // CustomFDSProps.union decides which side wins when both hold the same key.
        spec.setCustomFDSProps(CustomFDSProps.union(CustomFDSProps.get(customFDSProps),
                spec.getCustomFDSProps()));
    } // parsePrimforAdvanced

    // ==========================================

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.v6.parsers.AFDS6Parser#done()
     */
    @Override
    protected void done() throws FDSRecordFormatException {
        // The result depends on d_isReactionDefined having been set by every REAC record processed
        // before this call.
        if (d_isReactionDefined) {
            // If we've defined a reaction, then implicit
            // species have been defined. If not, we just add
            // the "standard" species defined for AIR in the
            // default thermophysical data base.
            getContainer().getExSpecList().addImplicitSpecs();
        } else {
            getContainer().getExSpecList().addAirSpecs();
        }
    } // done

    /*
     * (non-Javadoc)
     * 
     * @see eltabex.io.fds.v6.parsers.AFDS6Parser#postProcess()
     */
    @Override
    public void postProcess() throws FDSRecordFormatException {
        // Only species from this parse are considered. Example: two SPEC records with BACKGROUND
        // set both end up false, so the file contributes no background species, while a single
        // claimant keeps its flag.
        List<ExSpec> bgSpecs = d_parsedSpecs.stream().filter(s -> s.isBackgroundSpec())
                .collect(Collectors.toList());

        if (bgSpecs.size() > 1) {
            for (ExSpec s : bgSpecs) {
                s.setIsBackgroundSpec(false);
            }
        }

        ExSpecList specList = getContainer().getExSpecList();
        for (Map.Entry<FDSParseRecord, ExSpec> entry : d_lumpedSpecs.entrySet()) {
            // Entries without SPEC_ID get no composition here. That covers entries with only
            // MASS_FRACTION or VOLUME_FRACTION, and predefined IDs that have no composition
            // fields.
            if (entry.getKey().contains("SPEC_ID")) {
                List<String> specIdList = new ArrayList<>();
                List<Double> fractionList = new ArrayList<>();
                int compFlag = -1;

                specIdList = entry.getKey().getList("SPEC_ID", false);

                if (entry.getKey().contains("SPEC_ID")
                        && entry.getKey().contains("MASS_FRACTION") == false
                        && entry.getKey().contains("VOLUME_FRACTION") == false) {
                    // Several components without fractions cannot be weighted. A warning is raised
                    // and no composition is set.
                    if (specIdList.size() > 1) {
                        addWarning(entry.getKey(),
                                Intl.intl("Failed to parse lumped species parameters."),
                                String.format(
                                        Intl.intl("Species %s imported as a primitive species."),
                                        entry.getValue().getName()));
                    } else {
                        Map<ExSpec, Double> comps = new LinkedHashMap<>();
                        // A predefined species not yet in the list is added, as for several
                        // components; an ID that is neither leaves the composition empty.
                        ExSpec find = specList.get(specIdList.get(0));
                        if (find == null && ExSpecList.isPredefinedSpecies(specIdList.get(0))) {
                            find = new ExSpec(ExSpecList.getPredefinedSpecies(specIdList.get(0)));
                            specList.add(find);
                        }
                        if (find != null) comps.put(find, 1.0);
                        // A single component gets a mass fraction of 1.0. Example: SPEC_ID='X'
                        // alone makes the species 100% X by mass.
                        entry.getValue().setComposition(ExSpec.TYPE_LUMPED_MASS,
                                comps);
                    }
                } else {
                    // MASS_FRACTION takes precedence when both fraction fields are present.
                    if (entry.getKey().contains("MASS_FRACTION")) {
                        fractionList = entry.getKey().getList("MASS_FRACTION", false);
                        compFlag = ExSpec.TYPE_LUMPED_MASS;
                    } else {
                        fractionList = entry.getKey().getList("VOLUME_FRACTION", false);
                        compFlag = ExSpec.TYPE_LUMPED_VOLUME;
                    }

                    // Empty lists, or lists of unequal length, leave the composition unset without
                    // a warning. Example: SPEC_ID='A','B' with VOLUME_FRACTION=0.2,0.8 gives A→0.2
                    // and B→0.8 as a volume composition.
                    if (fractionList.size() > 0 && (specIdList.size() == fractionList.size())) {
                        Map<ExSpec, Double> comps = new LinkedHashMap<>();
                        for (int i = 0; i < fractionList.size(); i++) {
                            // look up the component species
                            ExSpec find = specList.get(specIdList.get(i));
                            if (find == null) {
                                if (ExSpecList.isPredefinedSpecies(specIdList.get(i))) {
                                    // get the correct species for extra
                                    // species
                                    find = new ExSpec(ExSpecList
                                            .getPredefinedSpecies(specIdList.get(i)));
                                    // add the species to the extra species list
                                    specList.add(find);
                                } // if
                                else {
                                    // An ID that is neither in the list nor predefined is dropped.
                                    // The remaining fractions are kept exactly as given and are
                                    // not renormalised.
                                    continue;
                                } // else
                            }
                            comps.put(find, fractionList.get(i));
                        }
                        entry.getValue().setComposition(compFlag, comps);
                    }
                }

            }
        }

        // The base-class post-processing runs only after all compositions have been set.
        super.postProcess();
    } // postProcess

} // ExSpecParser
