/*
 * Edits initial-region settings (temperature, density and per-species fractions) for one or more
 * InitRegion objects at once inside a model object dialog. The constructor builds the controls and
 * a species table whose rows follow the model's species sorted by name. load copies the values the
 * selected regions share into the controls, validateData can warn about AIR before saving, and
 * save writes back only what the controls actually specify. Values that differ among the selected
 * regions appear as the third check box state, a cleared radio group or an empty cell, and save
 * leaves the regions' existing values in place for each of these.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.SimParams;
import eltabex.domain.geom.InitRegion;
import eltabex.gui.PyroGuiUtil;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.NamedSorter;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;
import thunderheadeng.util.SortCache;

/**
 * Helper for editing init region properties.
 */
public class InitEditor implements ModelObjectDialog.IEditor<InitRegion> {

    /**
     * These titles are joined with the current unit system's fraction unit to build the fraction
     * column header whenever the radio selection changes.
     */
    private static final String MASS_FRAC_TITLE = Intl.intl("Mass Fraction");
    private static final String VOL_FRAC_TITLE = Intl.intl("Volume Fraction");

    /** Host domain. */
    private final PyroMod d_domain;

    /** Init temperature checkbox. Default value is ambient temperature. */
    private final guiMultiStateCheckBox d_tempCB;

    /** Init temperature. */
    private final ValueField<UnitDouble> d_tempFld;

    /** Init density checkbox. */
    private final guiMultiStateCheckBox d_densityCB;

    /** Init density. */
    private final ValueField<UnitDouble> d_densityFld;

    /** Mass fraction species editing radio. */
    private final guiRadioButton d_massFracRB;
    /** Volume fraction species editing radio. */
    private final guiRadioButton d_volFracRB;

    /** Group for mass or volume fraction editing radio buttons. */
    private final guiButtonGroup d_specFracGroup;
    
    /** Specified species fields. */
    private final guiTable d_specTbl;
    
    /** Species of the model, sorted by name. */
    private final SortCache<ExSpec> d_specs;
    
    /**
     * Creates the editor for the given model.
     */
    public InitEditor(PyroMod domain) {
        d_domain = domain;

        d_tempCB = new guiMultiStateCheckBox(Intl.intl("Temperature:"));
        // unit source 1: temperature
        d_tempFld = ValueFields.udFld(UnitSystem.getSource(1));
        // Null is allowed so that the field can show no value, which is what load sets when the
        // selected regions disagree.
        d_tempFld.setNullAllowed(true);
        // Checking the box moves focus straight to its value field so the value can be typed at
        // once; the density box below does the same.
        d_tempCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                d_tempFld.requestFocusInWindow();
            }
        });
        LinkStatus.link(d_tempCB, new Component[]{d_tempFld});

        d_densityCB = new guiMultiStateCheckBox(Intl.intl("Density:"));
        // unit source 4: density
        d_densityFld = ValueFields.udFld(UnitSystem.getSource(4));
        d_densityCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                d_densityFld.requestFocusInWindow();
            }
        });
        d_densityFld.setNullAllowed(true);
        LinkStatus.link(d_densityCB, new Component[]{d_densityFld});
        
        // The sorted order fixed here is shared by the table rows and by the load, save and
        // validate loops, which all treat row i as d_specs.get(i).
        d_specs = sortSpecs(domain);
        
        d_specTbl = prepareSpecTbl(d_specs);
        
        // mass fraction selection radio
        d_massFracRB = new guiRadioButton(Intl.intl("Species as Mass Fraction"));
        // volume fraction selection radio
        d_volFracRB = new guiRadioButton(Intl.intl("Species as Volume Fraction"));
        // fraction button group
        d_specFracGroup = new guiButtonGroup(new AbstractButton[]{d_massFracRB, d_volFracRB});
        
        // Rebuilds the fraction column header from the selected radio and the current unit system,
        // for example VOL_FRAC_TITLE followed by the volume fraction unit in parentheses. It also
        // re-enables the table, which loadExSpec disables when the regions' fraction types differ,
        // so choosing either type makes the fractions editable again.
        final ItemListener fracRBListener = new ItemListener() {            
            public void itemStateChanged(ItemEvent e) {
                String fracTitle = "";
                final UnitSystem units = EltaBex.getApp().getUnitSystem();
                if (d_massFracRB.isSelected())
                    fracTitle = MASS_FRAC_TITLE + " (" + units.getMassFractionUnit().toString() + ")";
                if (d_volFracRB.isSelected())
                    fracTitle = VOL_FRAC_TITLE + " (" + units.getVolumeFractionUnit().toString() + ")";
                d_specTbl.getColumnModel().getColumn(1).setHeaderValue(fracTitle);
                d_specTbl.setEnabled(true);
                d_specTbl.updateUI();
            }
        };
        
        // default fraction is mass fraction
        d_massFracRB.setSelected(true);        
        // The listener is attached after the default selection is made, so it does not run for
        // that selection; the first header comes from prepareSpecTbl instead.
        d_massFracRB.addItemListener(fracRBListener);
        d_volFracRB.addItemListener(fracRBListener);        
    }

    public boolean isControllable(final InitRegion region) {
        return region.isControllable();
    }
    
    private SortCache<ExSpec> sortSpecs(PyroMod domain) {
        final ExSpecList specList = domain.getExSpecList();
        return new SortCache<ExSpec>(specList.flatten(), new NamedSorter());
    }
    
    private static guiTable prepareSpecTbl(final SortCache<ExSpec> specCache) {
        final UnitSystem units = EltaBex.getApp().getUnitSystem();
        // Column 0 holds species names and column 1 holds the fraction as a Double, with one row
        // per cached species; the first header names mass fraction to match the default radio.
        final guiTable tbl = guiTableUtil.fixedColumnTable(
            new String[]{
                Intl.intl("Species"), 
                String.format(Intl.intl("Mass Fraction (%s)"), units.getMassFractionUnit()), 
            }, 
            new Class[]{
                String.class,Double.class
            },               
            specCache.size(), specCache.size(), 0);

        // Only the names are filled here; the fraction cells stay empty until load fills them.
        for (int i=0; i<specCache.size(); i++) {
            final ExSpec currSpec = specCache.get(i);
            tbl.setValueAt(currSpec.getName(), i, 0);
        }
        
        // Names are read-only, so each row stays tied to the species at the same index of the
        // cache.
        tbl.setColumnEditable(0, false);
        
        return tbl;
    }

    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#getDialogTitle()
     */
    public String getDialogTitle() {
        return Intl.intl("Initial Region Properties");
    }

    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#getType()
     */
    public Class<InitRegion> getType() {
        return InitRegion.class;
    }

    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#getExtraTabs()
     */
    public List<Pair<String, guiPanel>> getExtraTabs() {
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#add(eltabex.gui.geom.ModelObjectDialog, thunderheadeng.gui.GridBagHelper)
     */
    public void add(ModelObjectDialog dlg, GridBagHelper helper) {
        // The dialog argument is not needed here, because adding the rows works the same way for
        // any parent.
        add(helper);
    }

    /**
     * Adds all of the controls associated with this panel to the given
     * grid bag helper. This method can be used by itself if the editing 
     * section's components need to be added to another parent.
     *  
     * @param helper
     */
    public void add(final GridBagHelper helper) {
        // add env and init values
        final TitleSeparator initSep = new TitleSeparator(Intl.intl("Initial Environment Properties"));
        
        final JScrollPane specPane = new JScrollPane(d_specTbl);
        // autoSizeColumns sizes the columns, and the width it returns makes the scroll pane wide
        // enough for the table; the height is fixed at 100, so a long species list scrolls.
        final int width=d_specTbl.autoSizeColumns(); // set preferred
        specPane.setPreferredSize(new Dimension(width, 100));
        
        helper.addFilledRow(initSep);        
        // Every row after the separator is indented beneath it, and the fraction radios sit
        // directly above the table they control.
        helper.indent();
        helper.addRow(new Object[]{d_tempCB, d_tempFld});
        helper.addRow(new Object[]{d_densityCB, d_densityFld});
        helper.addRow(new Object[]{d_massFracRB});
        helper.addRow(new Object[]{d_volFracRB});
        helper.addFilledRow(specPane);
    }
    
    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#validateData(java.awt.Component, boolean, boolean)
     */
    public boolean validateData(final Component parent, final boolean continuous, final boolean applyAll) {
        
        // Only the AIR row is checked here; no other species fraction is validated.
        for (int i=0; i<d_specs.size(); i++) {
            final ExSpec currSpec = d_specs.get(i);
            if (ExSpecList.Predefined.AIR.spec.equals(currSpec)) {
                final Double fraction = (Double)d_specTbl.getValueAt(i, 1);
                // An empty cell or 0.0 passes silently. Any other value, such as 0.1, raises the
                // warning, and choosing Cancel or closing the dialog returns false so that the
                // save is stopped.
                if (fraction != null && fraction != 0.0) {
                    final String msg 
                        = Intl.intl(
                                "AIR is usually the background species and should be set to 0. It will\n"
                          + "automatically account for any unspecified mass fraction. If you have\n"
                          + "defined a custom background species other than AIR, click OK to ignore\n"
                          + "this warning.");
                    int result = JOptionPane.showConfirmDialog(
                        parent, 
                        new guiLabel(PyroGuiUtil.encodeToHtmlLabel(msg)), 
                        Intl.intl("Warning"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                    if (result != JOptionPane.OK_OPTION)
                        return false;
                }
            }
        }
        
        return true;
    }

    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#load(eltabex.PyroMod, java.util.Collection)
     */
    public void load(PyroMod domain, final Collection<? extends InitRegion> regions) {
        // init temp and density     
        final SimParams.Environment env = domain.getSimParams().getEnvironment();
        // The ambient temperature from the simulation environment is shown as the default when the
        // regions have no temperature. Density is given no default, so its field is left empty.
        loadCB(d_tempCB, d_tempFld, env.getAmbTemp(), InitRegion.tempProp, regions);
        loadCB(d_densityCB, d_densityFld, null, InitRegion.densityProp, regions);
        
        // init species values
        loadExSpec(InitRegion.specTypeProp, regions);
    }

    private static void loadCB(
            final guiMultiStateCheckBox cb,
            final ValueField<UnitDouble> fld, final UnitDouble defaultVal, 
            final Composite.IObjectProp<InitRegion, UnitDouble> prop, 
            final Collection<? extends InitRegion> sels) {
        // The result is either the NON_UNIFORM marker when the regions disagree, null, or the
        // shared value; null unchecks the box and shows the default value.
        final Object val = Composite.getProperty(prop, sels);
        if (val == Composite.NON_UNIFORM) {
            cb.setState(2); // non-uniform state
            fld.setValue(null);
        } else if (val == null) {
            cb.setSelected(false);
            fld.setValue(defaultVal);            
        } else {
            cb.setSelected(true);
            fld.setValue((UnitDouble)val);
        }
    }
    
    private void loadExSpec(final Composite.IObjectProp<InitRegion, InitRegion.SpecFractionType> prop, 
            final Collection<? extends InitRegion> sels) {
        
        // val is compared with NON_UNIFORM and with the two fraction types; a value that matches
        // neither type leaves the radios and the table unchanged.
        final Object val = Composite.getProperty(prop, sels);
        
        // Determine the fraction we're using
        Unit<?> currFracUnits = null;
        if (val == Composite.NON_UNIFORM) {
            // When the fraction types are mixed, the radios are cleared and the table is disabled.
            // saveExSpec then returns early because no radio is selected, so each region keeps its
            // own type and fractions.
            d_specFracGroup.clearSelection();
            d_specTbl.setEnabled(false);
            return;
        } else if (val.equals(InitRegion.SpecFractionType.MASS_FRACTION)) {
            d_massFracRB.setSelected(true);
            currFracUnits = EltaBex.getApp().getUnitSystem().getMassFractionUnit();
        } else if (val.equals(InitRegion.SpecFractionType.VOLUME_FRACTION)) {
            d_volFracRB.setSelected(true);
            currFracUnits = EltaBex.getApp().getUnitSystem().getVolumeFractionUnit();
        }
        
        
        if (currFracUnits != null) {
            // A single SpecFracProp is reused for every species: its currSpec is changed before
            // each lookup.
            final InitRegion.SpecFracProp fracProp = new InitRegion.SpecFracProp();
            // Load each species
            for (int i=0; i<d_specs.size(); i++) {                
                fracProp.currSpec = d_specs.get(i);
                final Object frac = Composite.getProperty(fracProp, sels);
                // Each fraction is converted to the unit of the selected type, and a species whose
                // fraction differs between the regions gets an empty cell.
                final Double value = (frac == Composite.NON_UNIFORM) ? null : ((UnitDouble)frac).getValue(currFracUnits);
                d_specTbl.setValueAt(value, i, 1);
            }
            
        }
    }
    
    /* (non-Javadoc)
     * @see eltabex.gui.geom.ModelObjectDialog.IEditor#save(eltabex.PyroMod, java.util.Collection)
     */
    public void save(PyroMod domain, final Collection<? extends InitRegion> regions) {
        // The steps run in order: temperature, then density, then the species type together with
        // its fractions.
        saveCB(d_tempCB, d_tempFld, InitRegion.tempProp, regions);
        saveCB(d_densityCB, d_densityFld, InitRegion.densityProp, regions);
        saveExSpec(InitRegion.specTypeProp, regions);
    }
    
    private static void saveCB(
            final guiMultiStateCheckBox cb,
            final ValueField<UnitDouble> fld, 
            final Composite.IObjectProp<InitRegion, UnitDouble> prop, 
            final Collection<? extends InitRegion> objs) {
        if (cb.getState() == 2) // non-uniform: leave old setting
            return;
        
        if (!cb.isSelected()) // means clear
            Composite.setProperty(prop, null, objs);
        else if (fld.getValue() != null) // otherwise set if non-null
            Composite.setProperty(prop, fld.getValue(), objs);
    }
    
    private void saveExSpec(final Composite.IObjectProp<InitRegion, InitRegion.SpecFractionType> prop, 
            final Collection<? extends InitRegion> regions) {
        // Neither radio is selected only after loadExSpec has cleared the group for mixed types,
        // and returning here keeps each region's own type and fractions.
        if (!d_massFracRB.isSelected() && !d_volFracRB.isSelected())
            return;
        
        // Determine the fraction we're using
        Unit<?> currFracUnits = null;
        InitRegion.SpecFractionType currType = null;
        if (d_massFracRB.isSelected()) {
            currType = InitRegion.SpecFractionType.MASS_FRACTION;
            currFracUnits = EltaBex.getApp().getUnitSystem().getMassFractionUnit();
        } else if (d_volFracRB.isSelected()) {
            currType = InitRegion.SpecFractionType.VOLUME_FRACTION;
            currFracUnits = EltaBex.getApp().getUnitSystem().getVolumeFractionUnit();
        }
        
        // The fraction type is written before the fractions, so that each stored fraction goes
        // with the type whose unit it was entered in.
        if (currFracUnits != null && currType != null) {
            // Save the type used
            Composite.setProperty(prop, currType, regions);
            
            // Save each species
            final InitRegion.SpecFracProp fracProp = new InitRegion.SpecFracProp();
            for (int i=0; i<d_specs.size(); i++) {
                
                fracProp.currSpec = d_specs.get(i);
                // The cast relies on column 1 being declared as Double when the table was built.
                final Double value = (Double)d_specTbl.getValueAt(i, 1);
                
                // Empty cells are skipped rather than cleared, so a species that load showed as
                // empty keeps each region's own value. For example, 0.2 entered while volume
                // fraction is selected is stored as 0.2 in the volume fraction unit for every
                // region.
                if (value != null)
                    Composite.setProperty(fracProp, new UnitDouble(value.doubleValue(), currFracUnits), regions);
                
            }
        }
    }
}
