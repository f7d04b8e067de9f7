package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.InPin;

/** Helpers for the wiring of controls. */
public final class Util {

	private Util() {}

	/** Drops the pin's wires to bridges that nothing drives, through any chain of bridges. */
	public static void deleteWires(InPin pin) {
		// This walks a copy, because disconnect changes the list being walked.
		for (IOutPin p : new ArrayList<>(pin.getConnections())) {
			// Each wire gets a fresh seen set, so one wire's search does not affect the next.
			if (!carriesSignal(p, Collections.newSetFromMap(new IdentityHashMap<>()))) pin.disconnect(p);
		}
	}

	/** Whether a signal reaches the pin: it is not a bridge's, or the bridge is driven. */
	private static boolean carriesSignal(IOutPin pin, Set<ISignalSource> seen) {
		ISignalSource src = pin.getSource();
		if (!(src instanceof ControlBridge)) return true;
		// A bridge met again closes a loop of bridges, and the loop gives no signal.
		if (!seen.add(src)) return false;
		for (IOutPin in : ((ControlBridge) src).getInputPin().getConnections()) {
			if (carriesSignal(in, seen)) return true;
		}
		return false;
	}
}
