/*
 * Stand-in for thunderheadeng.gui.ValueField (the maker's library, not to be had):
 * a text field for a typed value, checked against a range (made by ValueFields).
 */
package thunderheadeng.gui;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A field that shows a value as text and reads it back, valid when it parses and is in range. */
public class ValueField<T> extends JTextField {

    private static final long serialVersionUID = 1L;

    private final Function<String, T> d_parse;
    private final Function<T, String> d_format;
    private final Predicate<? super T> d_range;
    private T d_value;
    private boolean d_nullAllowed;

    /**
     * @param parse reads a value from the text; null or an exception for text that isn't one
     * @param range the valid values, or null for any
     */
    public ValueField(T value, Function<String, T> parse, Function<T, String> format, Predicate<? super T> range) {
        super(8);
        d_parse = parse;
        d_format = format;
        d_range = range;
        setValue(value);
    }

    public void setValue(T value) {
        d_value = value;
        setText(value == null ? "" : d_format.apply(value));
    }

    /** Whether a blank field is valid, its value then null. */
    public void setNullAllowed(boolean allowed) {
        d_nullAllowed = allowed;
    }

    /** The value entered (null for a blank field that may be), or the last value set while the text isn't a valid one. */
    public T getValue() {
        if (isBlankNull()) return null;
        T v = parse();
        return v != null ? v : d_value;
    }

    /** Whether the text is a valid value; if not and warn is set, says so. */
    public boolean validateData(boolean warn, boolean changesMade) {
        if (!isEnabled() || isBlankNull() || parse() != null) return true;
        if (warn) {
            String msg = "\"" + getText() + "\" is not a valid value"
                + (d_range != null ? ": enter a value " + d_range + "." : ".");
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), msg, "Invalid Value",
                JOptionPane.WARNING_MESSAGE);
            requestFocusInWindow();
        }
        return false;
    }

    private boolean isBlankNull() {
        return d_nullAllowed && getText().trim().isEmpty();
    }

    private T parse() {
        try {
            T v = d_parse.apply(getText().trim());
            return v != null && (d_range == null || d_range.test(v)) ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
