package eltabex.io.fds;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/** How FDS records are written. */
public class FDSRenderProps implements Cloneable {

	/** Writes real numbers. */
	public interface IDecimalFormatter {
		String format(double v);
	}

	/** Numbers as short as the given count of significant digits allows: 0.1, 25.0, 1.5E-7. */
	public static class GeneralFormatter implements IDecimalFormatter {

		public final int precision;

		public GeneralFormatter(int precision) {
			this.precision = precision;
		}

		@Override
		public String format(double v) {
			if (v == 0) return "0.0";
			BigDecimal b = new BigDecimal(v).round(new MathContext(precision)).stripTrailingZeros();
			int exp = b.precision() - b.scale() - 1;
			if (exp < -4 || exp >= precision + 2) {
				String s = b.unscaledValue().abs().toString();
				String mant = s.length() > 1 ? s.charAt(0) + "." + s.substring(1) : s + ".0";
				return (b.signum() < 0 ? "-" : "") + mant + "E" + exp;
			}
			String s = b.toPlainString();
			return s.indexOf('.') < 0 ? s + ".0" : s;
		}
	}

	/** Numbers in scientific form with six decimals: 1.500000E-01. */
	public static class ScientificFormatter implements IDecimalFormatter {
		@Override
		public String format(double v) {
			return String.format(Locale.ROOT, "%.6E", v);
		}
	}

	/** The settings that pushProps saves. */
	private static final class State {
		final IDecimalFormatter formatter;
		State(IDecimalFormatter formatter) {
			this.formatter = formatter;
		}
	}

	private IDecimalFormatter d_formatter;

	private Deque<State> d_saved = new ArrayDeque<>();

	public FDSRenderProps() {
		d_formatter = new GeneralFormatter(6);
	}

	public IDecimalFormatter getDecimalFormatter() { return d_formatter; }

	public void setDecimalFormatter(IDecimalFormatter f) { d_formatter = f; }

	/** A real number as FDS text. */
	public String format(double v) {
		return d_formatter.format(v);
	}

	/** Saves the settings; popProps restores them. */
	public void pushProps() {
		d_saved.push(new State(d_formatter));
	}

	public void popProps() {
		State s = d_saved.pop();
		d_formatter = s.formatter;
	}

	@Override
	public FDSRenderProps clone() {
		try {
			FDSRenderProps p = (FDSRenderProps) super.clone();
			p.d_saved = new ArrayDeque<>(d_saved);
			return p;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
