package eltabex.domain.variant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The kinds of value a property may take, as the editors offer them; the first is the default. */
public class VariantProfile {

	/** One kind of value a property may take. */
	public static abstract class Choice {

		/** The name the editors show. */
		public final String label;

		protected Choice(String label) {
			this.label = label;
		}

		/** The value a property takes when this kind is first chosen. */
		public abstract Variant getInitial();
	}

	private final List<Choice> d_choices;

	public VariantProfile(Choice... choices) {
		// Order is kept, as getDefault relies on the first choice.
		d_choices = Collections.unmodifiableList(Arrays.asList(choices));
	}

	/** The initial value of the first kind. */
	public Variant getDefault() {
		// With no choices, get(0) throws, so every profile needs at least one choice.
		return d_choices.get(0).getInitial();
	}
}
