package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/** The model's species, then the species FDS predefines that the model has none of the name of. */
public class ExSpecComboBox extends PyroComboBox<ExSpec> {

	private static final long serialVersionUID = 1L;

	public ExSpecComboBox(ExSpecList specs) {
		// The list is built anew each time the box refreshes.
		super(() -> {
			List<ExSpec> l = new ArrayList<>(specs.flatten());
			for (ExSpec p : ExSpecList.PREDEFINED.values()) {
				// A model species with a predefined name hides the predefined one, so that name is
				// listed once.
				if (specs.get(p.getName()) == null) l.add(p);
			}
			return l;
		});
	}
}
