/*
 * Edits one Reaction in a tabbed Swing panel that acts as its own IEditor. init loads the reaction
 * into every sub-panel and rebuilds the tabs. preview validates without messages and writes the
 * fields straight into the given object. commit writes them inside a one-time task run by the
 * mediator's task manager. The Reaction Type combo box decides which tabs are present: simple
 * chemistry gets Fuel, Fire Suppression, Byproducts and Advanced, and complex chemistry gets
 * Complex Chemistry and Advanced. Saving checks that same tab set, so only sub-panels currently in
 * the tabbed pane write back, while description, type and advanced properties are always written.
 */
package eltabex.gui.reaction;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.SimParams;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.variant.Variant;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.Actions;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.gui.comboboxes.PyroComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AOneTimeTask;
import thunderheadeng.util.DoubleVR;

/**
 * getEditorPanel returns this panel itself, and the constructor leaves it disabled and unmodified
 * until init receives a non-null reaction.
 */
public class ReactionConfigPanel extends guiPanel implements IEditor<Reaction> {
	
	private static final long serialVersionUID = 8520540044821832889L;
	
	private static final String FUEL_LABEL = Intl.intl("Fuel");
	private static final String SUPP_LABEL = Intl.intl("Fire Suppression");
	private static final String PROD_LABEL = Intl.intl("Byproducts");
	private static final String COMPLEX_LABEL = Intl.intl("Complex Chemistry");
	private static final String ADVANCED_LABEL = Intl.intl("Advanced");
	
	private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
	
	private ReactionList d_reacList;
	private final guiTextField d_fyiFld;
	private final guiComboBox<Reaction.ReacType> d_typeCB;
	private final JTabbedPane d_tabs;
	private final FuelPanel d_fuelPanel;
	private final FireSupPanel d_fireSupPanel;
	private final ByproductsPanel d_byproductsPanel;
	private final ComplexReacEditor d_complexReacPanel;
	private final CustomFDSPanel d_advancedPnl;
	
	public ReactionConfigPanel() {
		PyroMod mediator = EltaBex.getApp().getMediator();
		d_reacList = mediator.getReactions();
		d_fuelPanel = this.new FuelPanel();
		d_fireSupPanel = this.new FireSupPanel();
		d_byproductsPanel = this.new ByproductsPanel();
		d_complexReacPanel = new ComplexReacEditor(mediator.getExSpecList());
		d_advancedPnl = new CustomFDSPanel(7);
		
		// All five sub-panels are added here and used for the preferred size, so the pane is sized
		// for the largest of them even though updateActivePanels later shows only a subset.
		d_tabs = new JTabbedPane();
		d_tabs.addTab(FUEL_LABEL,		d_fuelPanel);
		d_tabs.addTab(SUPP_LABEL,		d_fireSupPanel);
		d_tabs.addTab(PROD_LABEL,		d_byproductsPanel);
		d_tabs.addTab(COMPLEX_LABEL,	d_complexReacPanel);
		d_tabs.addTab(ADVANCED_LABEL,	d_advancedPnl);
		d_tabs.setPreferredSize(PyroGuiUtil.determineMinimumTabbedPaneSize(
				d_fuelPanel, d_fireSupPanel, d_byproductsPanel, d_complexReacPanel, d_advancedPnl));
		
		getEditorPanel().setLayout(new GridBagLayout());
		
		d_fyiFld = new guiTextField();
		d_typeCB = new guiComboBox<>();
		d_typeCB.setRenderer(getReacTypeRenderer());
		// Each change of the selected type rebuilds the tab set through updateActivePanels.
		d_typeCB.addActionListener( e->{ updateActivePanels(); });
		d_typeCB.add(Reaction.ReacType.SIMPLE);
		d_typeCB.add(Reaction.ReacType.COMPLEX);
		d_typeCB.setSelectedItem(Reaction.ReacType.SIMPLE);
		
		GridBagHelper helper = new GridBagHelper(getEditorPanel());
		helper.addRow(Intl.intl("Description:"),	d_fyiFld, 				1.0);
		helper.addRow(Intl.intl("Reaction Type:"),  d_typeCB, 				1.0);
		helper.addRow(d_tabs, 						new double[] {1.0, 1.0}, GridBagHelper.REMAINING);
		helper.finalizeRows();
		
		// The overridden setEnabled below passes the state to every sub-panel, so the whole editor
		// starts inert.
		setEnabled(false);
		setModified(false);
	}
	
	/**
	 * Shows each ReacType by its id field rather than its toString; any other value keeps the
	 * default text.
	 */
	private static ListCellRenderer getReacTypeRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getListCellRendererComponent(JList list, Object o, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, o, index, isSelected, cellHasFocus);
				if (o instanceof Reaction.ReacType)
					setText(((Reaction.ReacType) o).id);
				return this;
			}
		};
		
	}
	
	/**
	 * Update the active tabs depending on whether simple or complex chemistry is selected
	 */
	private void updateActivePanels() {
		// The same panel instances are removed and re-added, so whatever their fields hold
		// survives a switch between simple and complex chemistry.
		d_tabs.removeAll();
		
		// Any type other than SIMPLE, COMPLEX included, takes the else branch.
		if (d_typeCB.getSelectedItem().equals(Reaction.ReacType.SIMPLE)) {
			d_tabs.addTab(FUEL_LABEL,		d_fuelPanel);
			d_tabs.addTab(SUPP_LABEL,		d_fireSupPanel);
			d_tabs.addTab(PROD_LABEL,		d_byproductsPanel);
			d_tabs.addTab(ADVANCED_LABEL,	d_advancedPnl);
		}
		else {
			d_tabs.addTab(COMPLEX_LABEL,	d_complexReacPanel);
			d_tabs.addTab(ADVANCED_LABEL,	d_advancedPnl);
		}
	}
	
	/**
	 * Reaches every sub-panel, including those not currently in the tabbed pane, so a later type
	 * switch shows them in the same state.
	 */
	@Override public void setEnabled(boolean tf) {
		super.setEnabled(tf);
		d_fyiFld.setEnabled(tf);
		d_byproductsPanel.setEnabled(tf);
		d_fireSupPanel.setEnabled(tf);
		d_fuelPanel.setEnabled(tf);
		d_complexReacPanel.setEnabled(tf);
		d_advancedPnl.setEnabled(tf);
	}

	/**
	 * commit does not call validateData itself. The write runs inside an AOneTimeTask handed to
	 * the task manager under the "Edit Reaction" label, with display false, which makes FuelPanel
	 * ask for the default fuel with getDefaultFuel(true).
	 */
	@Override public Reaction commit(Reaction dataObj) {
		AOneTimeTask action = new AOneTimeTask() {	
			public void run() {
				saveReaction(dataObj, false);
			}
		};
		EltaBex.getApp().getMediator().getTaskManager().exec(action, Intl.intl("Edit Reaction"));
		setModified(false);
		return dataObj;
	}
	
	@Override public guiPanel getEditorPanel() { return this; }

	@Override public void init(Reaction dataObj) {
		// A null reaction only disables the editor; no fields are cleared.
		setEnabled(dataObj != null);
		if (dataObj != null) {
			loadReactions(dataObj);
			// Called explicitly so the tab set matches the loaded type whether or not setting the
			// combo box fired a change.
			updateActivePanels();	
		}
		setModified(false);
	}
	
	@Override public Reaction preview(Reaction dataObj) {
		// Returns null without writing anything when validation fails; no messages are shown and
		// no tab is selected in that case.
		if (!validateData(false, false)) return null;
		
		// Writes into the caller's object with display true, so a default fuel is requested with
		// getDefaultFuel(false).
		saveReaction(dataObj, true);
		return dataObj;
	}
	
	public void loadReactions(Reaction reac) {
		d_fyiFld.setText(reac.getFYI());
		// The type is set before the sub-panels are loaded. Every sub-panel is loaded, whichever
		// tab set the type selects.
		d_typeCB.setSelectedItem(reac.getReacType());
		d_fuelPanel.loadData(reac);
		d_fireSupPanel.loadData(reac);
		d_byproductsPanel.loadData(reac);
		d_complexReacPanel.loadData(reac);
		// Cleared first so properties from a previously loaded reaction do not remain in the
		// advanced panel.
		d_advancedPnl.clear();
		d_advancedPnl.load(Collections.singleton(reac),
				new CustomFDSPanel.AdvPropWrapper(reac.isForceWrite(), 1));
	}

	/**
	 * The display flag matters only to FuelPanel, which passes its negation to getDefaultFuel.
	 */
	public void saveReaction(Reaction reac, boolean display) {
		reac.setFYI(d_fyiFld.getText());
		// The type is written before the sub-panels, and even when none of the sub-panel fields
		// changed.
		reac.setReacType((Reaction.ReacType) d_typeCB.getSelectedItem());
		
		// Each guard skips panels not currently in the tabbed pane. For a COMPLEX reaction the
		// Fuel, Fire Suppression and Byproducts edits are not written, and the reaction keeps the
		// values it had for them.
		if (checkShouldSave(d_fuelPanel))
			d_fuelPanel.saveData(reac, display);
		if (checkShouldSave(d_fireSupPanel))
			d_fireSupPanel.saveData(reac);
		if (checkShouldSave(d_byproductsPanel))
			d_byproductsPanel.saveData(reac);
		if (checkShouldSave(d_complexReacPanel))
			d_complexReacPanel.saveData(reac);
		
		// The advanced panel is saved unconditionally because both tab sets contain it.
		d_advancedPnl.save(Collections.singleton(reac));
	}
	
	/**
	 * If a particular panel is not visible, updating its data should not be necessary
	 */
	private boolean checkShouldSave(guiPanel panel) {
		// indexOfComponent returns -1 when the panel is not one of the current tabs; for example,
		// the complex panel gives -1 while SIMPLE is selected.
		return d_tabs.indexOfComponent(panel) != -1;
	}
	
	// ---------------------------- INNER CLASSES ---------------------------- 

	private static class ComplexReacEditor extends guiPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * The species list feeds both the fuel combo box and the coefficient table, whose rows are
		 * rebuilt from the flattened list on each loadData.
		 */
		private final ExSpecList d_specList;
		
		private final guiComboBox<ExSpec> d_fuelCombo;
		private final guiTable d_chemTable;
		private final guiCheckBox d_heatOfCombustionCB;
		private final ValueField<UnitDouble> d_heatOfCombustionVF;
		
		/**
		 * These localized strings are both the Type column options and the keys saveData compares
		 * with equals to decide the sign of a coefficient.
		 */
		private static final String OPT_REACTANT = Intl.intl("Reactant");
		private static final String OPT_PRODUCT = Intl.intl("Product");
		
		public ComplexReacEditor(ExSpecList specs) {
			this.d_specList = specs;
			this.d_fuelCombo = new ExSpecComboBox(d_specList);
			this.d_heatOfCombustionCB = new guiCheckBox(Intl.intl("Heat of Combustion:"));
			this.d_heatOfCombustionVF = ValueFields.udFld(UnitSystem.getSource(48));
			// Ties the heat-of-combustion field to its checkbox, as the other panels do for their
			// optional fields.
			LinkStatus.link(d_heatOfCombustionCB, d_heatOfCombustionVF);
			// Column 0 holds the ExSpec, column 1 the Reactant or Product choice, and column 2 the
			// coefficient magnitude as a Double.
			d_chemTable = guiTableUtil.fixedColumnTable(
					new String[] { Intl.intl("Species"),
							Intl.intl("Type"),
							Intl.intl("NU") }, 
											
					new Class[] { ExSpec.class, 
								  String.class, 
								  Double.class },
					
					16);
			{ TableColumn tc = d_chemTable.getColumnModel().getColumn(0);
				// ExSpec column is displayed as its name
				tc.setCellRenderer(new DefaultTableCellRenderer(){
					private static final long serialVersionUID = 1L;
					public void setValue(Object v) {
						setText(v == null ? "" : ((ExSpec) v).getName());
					}
				});
			}
			// The species column is read-only so each row stays bound to the species placed there
			// by loadData.
			d_chemTable.setColumnEditable(0, false);
			d_chemTable.setColumnOptions(1, new String[] { OPT_REACTANT, OPT_PRODUCT });
			// Fixed viewport size for the table inside its scroll pane.
			d_chemTable.setPreferredScrollableViewportSize(new Dimension(150, 200));
			
			GridBagHelper helper = new GridBagHelper(this, true);
			helper.addRow(d_heatOfCombustionCB,					d_heatOfCombustionVF,    1.0);
			helper.addRow(Intl.intl("Fuel Species:"),			d_fuelCombo, 			 1.0);
			helper.addRow(Intl.intl("Stoichiometric Coefficients:"));
			helper.addRow(new JScrollPane(d_chemTable),			new double[] {1.0, 1.0},
																new int[] {0, 0});
			helper.finalizeRows();
			
		}
		
		public void loadData(Reaction data) {
			Variant heatOfCombustion = data.getHeatOfCombustion();
			// A DEFAULT heat of combustion unchecks the box and shows 0.0 in the current unit
			// system's heat-of-combustion unit. Any type other than DEFAULT or CONSTANT leaves the
			// checkbox and field as the previous load set them.
			if (heatOfCombustion.getType().equals(Variant.Type.DEFAULT)) {
				Unit hoc = ((EltaBex) Application.getApp()).getUnitSystem().getHeatOfCombustion();
				d_heatOfCombustionCB.setSelected(false);
				d_heatOfCombustionVF.setValue(new UnitDouble(0.0, hoc));
			}
			else if (heatOfCombustion.getType().equals(Variant.Type.CONSTANT)) {
				d_heatOfCombustionCB.setSelected(true);
				((ValueField) d_heatOfCombustionVF).setValue(heatOfCombustion.val);
			}
			
			// The fuel combo shows the reaction's fuel as stored, with no filtering here.
			d_fuelCombo.setSelectedItem(data.getFuel());
			
			// Every species in the flattened list gets a row, sorted by name, so row order does
			// not depend on the order of the stoichiometry map.
			List<ExSpec> ll = d_specList.flatten().stream()
					.sorted( (o1, o2)->{return o1.getName().compareTo(o2.getName());})
					.collect(Collectors.toList());
			
			d_chemTable.clearRows();
			Map<ExSpec, Double> stoich = data.getComplexStoichiometry();

			// Negative coefficients are reactants. For example, -2.0 loads as Reactant with 2.0,
			// and 1.5 loads as Product with 1.5. Species missing from the map, or mapped to null,
			// show as Reactant with 0.0, which saveData drops.
			int row = 0;
			for (ExSpec spec : ll) {
				d_chemTable.getModel().setValueAt(spec, row, 0);
				if (stoich.containsKey(spec)) {
					Double val = stoich.get(spec);
					if (val != null) {
						String type = (val.doubleValue() < 0) ? OPT_REACTANT : OPT_PRODUCT;
						double value = Math.abs(val);
						d_chemTable.getModel().setValueAt(type, row, 1);
						d_chemTable.getModel().setValueAt(value, row, 2);
					}
					else {
						d_chemTable.getModel().setValueAt(OPT_REACTANT, row, 1);
						d_chemTable.getModel().setValueAt(0.0, row, 2);
					}
				}
				else {
					d_chemTable.getModel().setValueAt(OPT_REACTANT, row, 1);
					d_chemTable.getModel().setValueAt(0.0, row, 2);
				}
				row++;
			}
			// The row limit is at least 1, even when the species list is empty.
			if (row > 0)
				d_chemTable.setRowLimit(row);
			else
				d_chemTable.setRowLimit(1);
			setModified(false);
		}
		
		public void saveData(Reaction data) {
			// An unchecked box stores null rather than the value still shown in the field.
			if (d_heatOfCombustionCB.isSelected()) {
				data.setHeatOfCombustion(d_heatOfCombustionVF.getValue());
			}
			else {
				data.setHeatOfCombustion(null);
			}
			
			data.setFuel((ExSpec) d_fuelCombo.getSelectedItem());
			// LinkedHashMap keeps the table's name order in the saved stoichiometry.
			Map<ExSpec, Double> stoich = new LinkedHashMap<>();
			
			int rows = d_chemTable.getRowCount();
			if (rows > 0) {
				for (int i = 0; i < rows; i++) {
					Double coeff = (Double) d_chemTable.getValueAt(i, 2);
					// Rows with an empty or zero coefficient, or with no type chosen, are left out
					// of the map.
					if (coeff != null && coeff != 0.0) {
						double value = coeff.doubleValue();
						String type = (String) d_chemTable.getValueAt(i, 1);
						if (type != null) {
							// Restores the sign convention used by loadData. Reactant 2.0 is
							// stored as -2.0, and Product 1.5 is stored as 1.5.
							if (type.equals(OPT_REACTANT))
								value *= -1.0;
							stoich.put((ExSpec) d_chemTable.getValueAt(i, 0), value);
						}
					}
				}
			}
			// The map is rebuilt from the table on every save and replaces the reaction's previous
			// stoichiometry.
			data.setComplexStoichiometry(stoich);
		}
		
	}
	
	/**
	 * A non-static inner class, so validateData can select this tab on the outer tabbed pane.
	 */
	private class ByproductsPanel extends guiPanel {
		private static final long serialVersionUID = 1217278318223851207L;
		
		private guiRadioButton d_epumRB, d_hocRB;
		private guiCheckBox d_ideal;
		private ValueField<UnitDouble> d_epum, d_hoc;
		private guiCheckBox d_radFracCB;
		private ValueField<Double> d_radFraction, d_co, d_soot, d_hFraction;

		public ByproductsPanel() {
			setLayout(new GridBagLayout());
			
			int row = 0;
			
			guiLabel energyRelHLab = new guiLabel(Intl.intl("Energy Released") + ":");
			
			// Both energy options use a unit value field of the same unit source; the ButtonGroup
			// below makes the two radio buttons exclusive.
			d_epumRB = new guiRadioButton(Intl.intl("Specify release per unit mass oxygen") + ":");
			d_hocRB = new guiRadioButton(Intl.intl("Specify heat of combustion") + ":");
			d_epum = ValueFields.udFld(UnitSystem.getSource(48));
			d_hoc = ValueFields.udFld(UnitSystem.getSource(48));
			d_radFracCB = new guiCheckBox(Intl.intl("Radiative Fraction:"));
			// The allowed radiative-fraction range is the one the simulation parameters define.
			d_radFraction = ValueFields.doubleFld(SimParams.RadiationTransport.RADIATIVE_FRACTION_RANGE);
			d_ideal = new guiCheckBox(Intl.intl(
					"<html>Energy is Ideal (does not account for yields of CO, H<sub>2</sub>, or Soot)</html>"));
			// CO yield, soot yield and hydrogen fraction are each limited to 0..1 inclusive;
			// validateData adds the check on the sum of the first two.
			d_co = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
			d_soot = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
			d_hFraction = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
			
			guiLabel COYieldLab = new guiLabel(Intl.intl("<html>CO Yield (Y<sub>co</sub>):</html>"));
			guiLabel sootYieldLab = new guiLabel(Intl.intl("<html>Soot Yield (Y<sub>s</sub>):</html>"));
			
			guiLabel HFractionLab = new guiLabel(Intl.intl("Hydrogen Fraction:"));
			
			// row advances only after the last cell of a row, so each label and its field share
			// one grid row.
			GridBagUtil.add(this, energyRelHLab,	0, 	  row++,	1,		1,
									12, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_epumRB,			0,	  row,		2,		1,
									0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_epum,			2,	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_hocRB,			0,	  row,		2,		1,
									0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_hoc,			2,	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_radFracCB,		0,	  row,		2,		1,
									0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_radFraction,	2,	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_ideal,			0,	  row++,	4,		1,
									0, 30, 12, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, COYieldLab,		0,	  row,		1,		1,
									0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_co,				1,	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, sootYieldLab,		0,	  row,		1,		1,
									0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_soot,			1,	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, HFractionLab,		0,	  row,		1,		1,
									0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_hFraction,		1, 	  row++,	1,		1,
									0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			
			GridBagUtil.addGlue(this);
			
			// The group allows only one energy option at a time, and loadData always selects one
			// of them.
			ButtonGroup bg = new ButtonGroup();
			bg.add(d_epumRB);
			bg.add(d_hocRB);
			
			// Each value field is linked to its radio button or checkbox.
			LinkStatus.link(d_epumRB, d_epum);
			LinkStatus.link(d_hocRB, d_hoc);
			LinkStatus.link(d_radFracCB, d_radFraction);
			
		}
		
		private void loadData(Reaction data) {
			// The epumo2 value is loaded whichever energy option is selected.
			d_epum.setValue(data.getEpumo2());
			// A default heat of combustion leaves the field blank, which saveData stores as the
			// default again.
			if (data.getHeatOfCombustion().getType() == Variant.Type.CONSTANT) {
				d_hoc.setValue((UnitDouble) data.getHeatOfCombustion().val);
			}
			else d_hoc.setValue(null);
			// Any energy type other than EPUMO2 selects the heat-of-combustion button.
			if (data.getEnergyType() == Reaction.EnergyRelease.EPUMO2) {
				d_epumRB.setSelected(true);
			}
			else { 
				d_hocRB.setSelected(true);
			}
			d_ideal.setSelected(data.isIdeal());
			Variant radFrac = data.getRadiativeFraction();
			// A default radiative fraction unchecks the box and shows 0.35. saveData ignores the
			// field while the box is unchecked, so that number is not written back.
			if (radFrac.getType() == Variant.Type.DEFAULT) {
				d_radFracCB.setSelected(false);
				d_radFraction.setValue(0.35);
			}
			else {
				d_radFracCB.setSelected(true);
				// A non-default radiative fraction is expected to hold a UnitDouble, and only its
				// raw number is shown in the plain double field.
				d_radFraction.setValue(((UnitDouble) radFrac.val).getRawValue());
			}
			d_co.setValue(data.getCOYield());
			d_soot.setValue(data.getSootYield());
			d_hFraction.setValue(data.getSootHFraction());
		}
		
		public void saveData(Reaction data) {
			// The heat of combustion is always saved, whichever energy radio button is chosen; the
			// energy type records which one applies. A blank one resets epumo2, so epumo2 follows.
			data.setHeatOfCombustion(d_hoc.getValue());
			data.setEpumo2(d_epum.getValue());
			if (d_epumRB.isSelected()) data.setEnergyType(Reaction.EnergyRelease.EPUMO2);
			else                       data.setEnergyType(Reaction.EnergyRelease.HEAT_OF_COMBUSTION);
			if (d_radFracCB.isSelected()) {
				// Wraps the plain double back into a unit value through SIUS.newud; loadData
				// reverses this with getRawValue.
				data.setRadiativeFraction( SIUS.newud(d_radFraction.getValue(), 28));
			}
			else {
				data.setRadiativeFraction(null); // set to default
			}
			// The yields, hydrogen fraction and ideal flag are written as shown, independent of
			// the energy option.
			data.setCOYield(d_co.getValue());
			data.setSootYield(d_soot.getValue());
			data.setSootHFraction(d_hFraction.getValue());
			data.setIdeal(d_ideal.isSelected());
		}

		@Override public boolean validateData(boolean showErrors, boolean selectTab) {
			// Each field's own range check runs first. The sum check below applies only when those
			// checks pass.
			if (!super.validateData(showErrors, selectTab)) return false;
			// For example, CO 0.6 plus soot 0.5 gives 1.1 and fails, while 0.4 plus 0.5 passes;
			// the hydrogen fraction is not part of the sum.
			if (d_co.getValue() + d_soot.getValue() > 1.0) {
				if (showErrors)
					guiDialog.showInvalidEntryMessage(this, Intl.intl("Yield values must add up to one or less."));
				// The two flags act independently: one shows the message, and the other brings
				// this tab to the front.
				if (selectTab)
					d_tabs.setSelectedComponent(d_byproductsPanel);
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * The checkbox controls whether both temperature fields and their labels are active.
	 */
	private class FireSupPanel extends guiPanel {
		private static final long serialVersionUID = 7271780612622304827L;
		
		private guiCheckBox d_fireSupCB;
		private ValueField<UnitDouble> d_critFlameTemp;
		private ValueField<UnitDouble> d_autoIgnitionTemp;

		public FireSupPanel() {
			setLayout(new GridBagLayout());

			d_fireSupCB = new guiCheckBox(Intl.intl("Enable Fire Suppression"));
			d_critFlameTemp = ValueFields.udFld(UnitSystem.getSource(1));
			// A blank field is accepted and read back as null, which saveData writes through as
			// is.
			d_critFlameTemp.setNullAllowed(true);
			d_autoIgnitionTemp = ValueFields.udFld(UnitSystem.getSource(1));
			d_autoIgnitionTemp.setNullAllowed(true);
			
			guiLabel criFlameTempLabel = new guiLabel(Intl.intl("Critical Flame Temperature:"));
			guiLabel autoIgnitionTempLabel =
					new guiLabel(Intl.intl("Autoignition Temperature:"));
			int row = 0;
			GridBagUtil.add(this, d_fireSupCB, 			0, row, 1, 1,
					12, 12, 6, 6, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, new JSeparator(SwingConstants.HORIZONTAL),
												  		
												  		1, row++, 3, 1,
					12, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, criFlameTempLabel, 	0, row, 2, 1,
					0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_critFlameTemp,		2, row++, 1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, autoIgnitionTempLabel,0, row, 2, 1,
					0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_autoIgnitionTemp, 	2, row++, 1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
			
			LinkStatus.link(d_fireSupCB, criFlameTempLabel);
			LinkStatus.link(d_fireSupCB, d_critFlameTemp);
			LinkStatus.link(d_fireSupCB, autoIgnitionTempLabel);
			LinkStatus.link(d_fireSupCB, d_autoIgnitionTemp);
			
		}
		
		public void loadData(Reaction data) { 
			// The suppression flag and critical flame temperature are loaded directly from the
			// reaction.
			d_fireSupCB.setSelected(data.allowSuppression());
			d_critFlameTemp.setValue(data.getCritFlameTemp());
			// Only a constant autoignition temperature is shown; otherwise the field is blank, and
			// saveData writes whatever the field holds, null included.
			if (data.getAutoIgnitionTemp().getType() == Variant.Type.CONSTANT)
				d_autoIgnitionTemp.setValue((UnitDouble) data.getAutoIgnitionTemp().val);
			else d_autoIgnitionTemp.setValue(null);
		}
		
		public void saveData(Reaction data) {
			// All three values are written even while suppression is off, so the temperatures
			// remain stored for later.
			data.setSuppression(d_fireSupCB.isSelected());
			data.setCritFlameTemp(d_critFlameTemp.getValue());
			data.setAutoIgnitionTemp(d_autoIgnitionTemp.getValue());
		}		
		
	}
	
	/**
	 * The fuel type picks cards in two CardLayouts. DEFAULT shows the composition card and the
	 * italic note, PREDEF shows only the species row, and USERDEF shows both.
	 */
	private class FuelPanel extends guiPanel {

		private static final long serialVersionUID = 177924900571047191L;
		
		private final CardLayout d_specCL;
		private final CardLayout d_compCL;
		private final guiPanel d_specCardPanel;
		private final guiPanel d_compCardPanel;

		/**
		 * These localized strings are the fuel-type combo items themselves and are compared with
		 * equals wherever the selection is tested.
		 */
		private final String DEFAULT = Intl.intl("Simple Chemistry Model");
		private final String PREDEF = Intl.intl("Predefined");
		private final String USERDEF = Intl.intl("User Defined");

		/**
		 * Fixed card names, independent of language; both card panels use SHOWNULL for their empty
		 * state.
		 */
		private final String SHOWCOMP = "COMPOSITION";
		private final String SHOWSPEC = "SPECIES";
		private final String SHOWNULL = "BLANK";

		private final guiLabel d_specLab;
		private final guiLabel d_carbonLab;
		private final guiLabel d_hydrogenLab;
		private final guiLabel d_oxygenLab;
		private final guiLabel d_nitrogenLab;
		
		private final guiComboBox d_fuelTypeCombo;
		private guiComboBox d_specCombo;
		private final JButton d_editSpecs;
		private final ValueField<Double> d_carbon;
		private final ValueField<Double> d_hydrogen;
		private final ValueField<Double> d_oxygen;
		private final ValueField<Double> d_nitrogen;

		public FuelPanel() {
			setLayout(new GridBagLayout());

			d_specCL = new CardLayout();
			d_compCL = new CardLayout();

			guiPanel speciesPanel = new guiPanel(new GridBagLayout());
			guiPanel compositionPanel = new guiPanel(new GridBagLayout());

			d_specCardPanel = new guiPanel(d_specCL);
			d_compCardPanel = new guiPanel(d_compCL);
			
			// blank panel
			guiPanel blankPanel = new guiPanel(new GridBagLayout());

			guiLabel blankLab = new guiLabel(Intl.intl("Fuel assumed to contain only C, O, H, and N."));
			blankLab.setFont(blankLab.getFont().deriveFont(Font.ITALIC));
			
			GridBagUtil.add(blankPanel, blankLab, 		0, 0, 1, 1,  6, 12, 0, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(blankPanel);
			

			d_specCardPanel.add(speciesPanel, SHOWSPEC);
			d_compCardPanel.add(compositionPanel, SHOWCOMP);
			// The blank species card carries the note about C, O, H and N, while the blank
			// composition card is an empty panel.
			d_specCardPanel.add(blankPanel, SHOWNULL);
			d_compCardPanel.add(new guiPanel(), SHOWNULL);

			guiLabel typeLab = new guiLabel(Intl.intl("Fuel Type:"));
			d_specLab = new guiLabel(Intl.intl("Fuel Species:"));

			d_fuelTypeCombo = new guiComboBox(new Object[] { DEFAULT, PREDEF, USERDEF });

			PyroMod mediator = EltaBex.getApp().getMediator();
			d_specCombo = new ExSpecComboBox(mediator.getExSpecList());
			// fixed preferred width for the species combo box
			d_specCombo.setPreferredSize(new Dimension(100, d_specCombo.getPreferredSize().height));
			
			d_editSpecs = new JButton(Intl.intl("Edit Species") + "...");
			ActionListener editListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() instanceof JButton) {
						// Opens the species editor for the species currently selected in the combo
						// box, which may be hidden behind the blank card.
						Actions.editSpecies((ExSpec) d_specCombo.getSelectedItem());
					}
				}
				
			};
			d_editSpecs.addActionListener(editListener);

			// Atom counts are bounded below by zero through DoubleVR.above.
			d_carbon = ValueFields.doubleFld(DoubleVR.above(0, true));
			d_hydrogen = ValueFields.doubleFld(DoubleVR.above(0, true));
			d_oxygen = ValueFields.doubleFld(DoubleVR.above(0, true));
			d_nitrogen = ValueFields.doubleFld(DoubleVR.above(0, true));

			
			TitleSeparator sep = new TitleSeparator(
						Intl.intl("Composition"));

			d_carbonLab = new guiLabel(Intl.intl("Carbon atoms") + ":");
			d_hydrogenLab = new guiLabel(Intl.intl("Hydrogen atoms") + ":");
			d_oxygenLab = new guiLabel(Intl.intl("Oxygen atoms") + ":");
			d_nitrogenLab = new guiLabel(Intl.intl("Nitrogen atoms") + ":");

			d_fuelTypeCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The handler ignores the event's state change and reads the current
					// selection, so any item event takes the branch for the fuel type now
					// selected.
					if (d_fuelTypeCombo.getSelectedItem().equals(DEFAULT)) {
						defaultSelected();
					} else if (d_fuelTypeCombo.getSelectedItem().equals(PREDEF)) {
						predefSelected();
					} else {
						userDefSelected();
					}
				}
			});
			
			int row = 0;
			GridBagUtil.add(speciesPanel,	d_specLab,		0, 	row, 1, 1,
					0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(speciesPanel,	d_specCombo,	1, 	row, 1, 1,
					0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(speciesPanel,	d_editSpecs,	2, 	row, 1, 1,
					0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(speciesPanel);
			
			row = 0;
			GridBagUtil.add(compositionPanel, sep, 			0, row++, 5, 1,
					12, 0, 6, 12, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_carbonLab,	0, row, 	1, 1,
					0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_carbon,		1, row++, 1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_hydrogenLab, 0, row, 	1, 1,
					0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_hydrogen,	1, row++, 	1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_oxygenLab, 	0, row, 	1, 1,
					0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_oxygen,		1, row++, 	1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_nitrogenLab, 0, row, 	1, 1,
					0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(compositionPanel, d_nitrogen,	1, row++, 	1, 1,
					0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addVerticalGlue(compositionPanel);
			
			row = 0;
			GridBagUtil.add(this, typeLab, 			0, row, 	1, 1, 
					12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, d_fuelTypeCombo, 	1, row++, 	1, 1, 
					12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, d_specCardPanel,	0, row++, 2, 1, 
					0, 12, 0, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.NORTHWEST);
			
			GridBagUtil.add(this, d_compCardPanel,	0, row, 5, 1, 
					0, 12, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.NORTHWEST);
					
			GridBagUtil.addVerticalGlue(this);
		}

		/**
		 * The filter accepts every species so the default fuel can be selected even though its
		 * species row is hidden.
		 */
		private void defaultSelected() {
			((PyroComboBox) d_specCombo).setFilter(new Predicate<ExSpec>() {
				@Override
				public boolean test(ExSpec t) {
					return true;
				}
			});
			d_compCL.show(d_compCardPanel, SHOWCOMP);
			d_specCL.show(d_specCardPanel, SHOWNULL);
			// Selects the default fuel with getDefaultFuel(false); saveData asks for it again with
			// the flag that matches commit or preview.
			d_specCombo.setSelectedItem(ExSpecList.getDefaultFuel(false));
			
		}

		/**
		 * Only species with predefined names stay in the combo box; composition fields are hidden
		 * because saveData zeroes them.
		 */
		private void predefSelected() {
			((PyroComboBox) d_specCombo).setFilter(new Predicate<ExSpec>() {
				@Override
				public boolean test(ExSpec t) {
					return ExSpecList.isPredefinedSpecies(t.getName());
				}
			});
			d_specCL.show(d_specCardPanel, SHOWSPEC);
			d_compCL.show(d_compCardPanel, SHOWNULL);
		}

		private void userDefSelected() {
			((PyroComboBox) d_specCombo).setFilter(new Predicate<ExSpec>() {
				@Override
				public boolean test(ExSpec t) {
					// Leaves out predefined species and those of type TYPE_REAC_FUEL, which
					// loadData treats as the default fuel.
					return !ExSpecList.isPredefinedSpecies(t.getName()) && t.getType() != ExSpec.TYPE_REAC_FUEL;
				}
			});
			d_compCL.show(d_compCardPanel, SHOWCOMP);
			d_specCL.show(d_specCardPanel, SHOWSPEC);
		}

		public void loadData(Reaction data) {
			// A null fuel, or one of type TYPE_REAC_FUEL, is shown as the default fuel type; other
			// fuels are sorted by whether their name is predefined.
			if (data.getFuel() != null && data.getFuel().getType() != ExSpec.TYPE_REAC_FUEL) {
				if (ExSpecList.isPredefinedSpecies(data.getFuel().getName())) {
					d_fuelTypeCombo.setSelectedItem(PREDEF);
					// The handler is also called directly so the filter and cards are set even
					// when the combo box selection did not change.
					predefSelected();
				}
				else {
					d_fuelTypeCombo.setSelectedItem(USERDEF);
					userDefSelected();
				}
			}
			else {
				d_fuelTypeCombo.setSelectedItem(DEFAULT);
				defaultSelected();
			}
			// The fuel is selected after the filter is set, so it is matched against the filter
			// for its own fuel type.
			d_specCombo.setSelectedItem(data.getFuel());
			// Composition is loaded for every fuel type, including PREDEF, where the fields stay
			// hidden.
			d_carbon.setValue(data.getC());
			d_hydrogen.setValue(data.getH());
			d_oxygen.setValue(data.getO());
			d_nitrogen.setValue(data.getN());
			
		}

		public void saveData(Reaction data, boolean preview) {
			if (d_fuelTypeCombo.getSelectedItem().equals(DEFAULT)) {
				// A preview requests the default fuel with false and a commit with true.
				data.setFuel(ExSpecList.getDefaultFuel(!preview));
			}
			else {
				data.setFuel((ExSpec) d_specCombo.getSelectedItem());
			}
			// DEFAULT and USERDEF both save the four atom counts from the fields.
			if (!d_fuelTypeCombo.getSelectedItem().equals(PREDEF)) {
				data.setC(d_carbon.getValue());
				data.setH(d_hydrogen.getValue());
				data.setO(d_oxygen.getValue());
				data.setN(d_nitrogen.getValue());
			}
			else {
				// A predefined fuel has its composition cleared to zeros instead of keeping the
				// hidden field values.
				data.setFuelComp(0, 0, 0, 0);
			}
			
		}
		
		@Override public boolean validateData(boolean showError, boolean selectTab) {
			boolean valid = true;
			
			// The species check runs only when errors are to be shown. With showError false, only
			// the base validation is applied.
			if (showError) {
				valid = Actions.isValidSpecies((ExSpec) d_specCombo.getSelectedItem());
				if (!valid) {
					guiDialog.showInvalidEntryMessage(this,
							Intl.intl("Must select a valid Species."));
					return false;
				}
			}
			return valid && super.validateData(showError, selectTab);
		}

		
	}


}
