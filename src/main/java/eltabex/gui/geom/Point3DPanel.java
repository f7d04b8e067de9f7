package eltabex.gui.geom;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.function.Supplier;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/** A labelled row of X, Y and Z fields for a point, placed in a panel's grid. */
public class Point3DPanel {

	private final guiLabel d_label;

	private final Supplier<Unit<?>> d_unit;

	private final ValueField<UnitDouble> d_x, d_y, d_z;

	/** A point in the unit system's length unit; nullAllowed lets the fields be blank. */
	public Point3DPanel(String label, boolean nullAllowed) {
		// The unit is fetched from the application at each load and save, so a change of unit
		// system shows at the next load.
		this(label, nullAllowed, () -> EltaBex.getApp().getUnitSystem().getLengthUnit());
	}

	/** A point in the unit of the given unit code. */
	public Point3DPanel(String label, boolean nullAllowed, int unitCode) {
		this(label, nullAllowed, UnitSystem.getSource(unitCode));
	}

	private Point3DPanel(String label, boolean nullAllowed, Supplier<Unit<?>> unit) {
		d_label = new guiLabel(label);
		d_unit = unit;
		d_x = ValueFields.udFld(unit);
		d_y = ValueFields.udFld(unit);
		d_z = ValueFields.udFld(unit);
		d_x.setNullAllowed(nullAllowed);
		d_y.setNullAllowed(nullAllowed);
		d_z.setNullAllowed(nullAllowed);
	}

	/** Puts the label at column x of row y, over two columns, and the fields in the three columns after. */
	public void addToPanel(Container pnl, int x, int y) {
		// The label spans columns x and x+1 with no fill or weight. The three fields have weight
		// 1.0 each, so they share extra width evenly.
		GridBagUtil.add(pnl, d_label, x, y, 2, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, d_x, x + 2, y, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		GridBagUtil.add(pnl, d_y, x + 3, y, 1, 1, 0, 6, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		GridBagUtil.add(pnl, d_z, x + 4, y, 1, 1, 0, 6, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
	}

	/** Shows the point; null blanks the fields. */
	public void load(UnitPoint3D p) {
		Unit<?> u = d_unit.get();
		// Each coordinate is converted into the current unit before it is shown.
		d_x.setValue(p == null ? null : new UnitDouble(p.x(u), u));
		d_y.setValue(p == null ? null : new UnitDouble(p.y(u), u));
		d_z.setValue(p == null ? null : new UnitDouble(p.z(u), u));
	}

	/** The point entered, in the fields' unit; null when a field is blank. */
	public UnitPoint3D save() {
		UnitDouble x = d_x.getValue(), y = d_y.getValue(), z = d_z.getValue();
		// One blank field makes the whole point null, even when the other two hold numbers.
		if (x == null || y == null || z == null) return null;
		// Each field's value is converted into the unit current at saving, so the point holds one
		// unit whatever each field was entered in.
		Unit<?> u = d_unit.get();
		return new UnitPoint3D(x.getValue(u), y.getValue(u), z.getValue(u), u);
	}
}
