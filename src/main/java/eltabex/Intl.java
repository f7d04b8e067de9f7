package eltabex;

/** Translation of the program's texts. No translations ship, so each text is its own. */
public final class Intl {

	private Intl() {}

	/** Returns the text for the user's language. */
	public static String intl(String s) {
		// Texts come back unchanged, so each key must already be the text to show.
		return s;
	}
}
