/*
 * Writes one CTRL record per control, with its mapped ID and function type, then the INPUT_ID list
 * of what feeds its input pin, the constant, initial state, latch, delay in seconds and custom
 * props; every control yields a record, so render always returns true.
 */
package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.controls.Control;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.units.UnitDouble;

/** Renders controls (CTRL records), their INPUT_ID from the devices and controls at their input. */
public class ControlRenderer extends AFDS6Renderer {
	private final FDSNameMap d_nameMap;
	private final PinConnectionRenderer d_pinConns;

	public ControlRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
		d_nameMap = nameMap;
		d_pinConns = pinConns;
	}

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Control.class);
	}

	@Override
	protected boolean render(IFDSRecordRenderer rr, IPyroObject obj) {
		Control ctrl = (Control) obj;

		FDSRenderRecord rec = FDS6Const.newRenderRecord("CTRL");
		rec.setValue("ID", d_nameMap.mapToName("CTRL", ctrl));
		rec.setValue("FUNCTION_TYPE", ctrl.getFunctionType());

		// 'CONSTANT' takes its place among the inputs, as it was read.
		List<String> inputs = d_pinConns.renderInputIds(rr, ctrl.getInputPin());
		int constIx = ctrl.getConstantIndex();
		if (constIx >= 0) {
			// Math.min turns an index past the end into an append: with inputs [A, B] and index 5,
			// the list becomes [A, B, CONSTANT], while index 0 gives [CONSTANT, A, B].
			inputs.add(Math.min(constIx, inputs.size()), "CONSTANT");
		}
		// With no connected inputs and no constant, INPUT_ID is left out rather than written as an
		// empty list.
		if (!inputs.isEmpty()) {
			rec.setValue("INPUT_ID", inputs);
		}
		rec.setValue("CONSTANT", ctrl.getConstant());
		rec.setValue("INITIAL_STATE", ctrl.isInitialState(), false);
		rec.setValue("LATCH", ctrl.isLatch(), false);
		rec.setValue("DELAY", new UnitDouble(ctrl.getDelay(), SI.SECOND), false);

		renderCustomFDSProps(rec, ctrl);

		rr.render(rec, ctrl);
		return true;
	}
}
