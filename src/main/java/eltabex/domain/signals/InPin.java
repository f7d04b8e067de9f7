package eltabex.domain.signals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The input of an object that devices or controls drive; it connects to output pins. */
public class InPin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<IOutPin> d_connections = new ArrayList<>();

	/** The output pins connected, in the order connected. */
	public Collection<IOutPin> getConnections() {
		return Collections.unmodifiableList(d_connections);
	}

	/** The devices and controls the connected pins belong to. */
	public Set<ISignalSource> getConnectedSources() {
		Set<ISignalSource> out = new LinkedHashSet<>();
		// A source with several connected pins appears once, in order of its first connection.
		for (IOutPin p : d_connections) out.add(p.getSource());
		return out;
	}

	public void connect(IOutPin pin) {
		// A pin already connected is ignored, so each appears at most once.
		if (!d_connections.contains(pin)) d_connections.add(pin);
	}

	public void disconnect(IOutPin pin) {
		// No effect for a pin not connected.
		d_connections.remove(pin);
	}

	public void disconnectAll() {
		d_connections.clear();
	}
}
