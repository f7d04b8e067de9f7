package eltabex.io.fds;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Locale;
import java.util.function.Function;

import eltabex.domain.Grid;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;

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
			// Zero, positive or negative, is written 0.0 without going through BigDecimal.
			if (v == 0) return "0.0";
			// BigDecimal takes the exact binary value, so 0.1 rounds to six digits as 0.100000 and
			// strips to 0.1. NaN and infinities make the constructor throw NumberFormatException.
			BigDecimal b = new BigDecimal(v).round(new MathContext(precision)).stripTrailingZeros();
			// This is the decimal exponent of the leading digit. For 1.5E-7: precision 2, scale 8,
			// so 2 - 8 - 1 = -7. For 2500, stripped to 25 with scale -2: 2 + 2 - 1 = 3.
			int exp = b.precision() - b.scale() - 1;
			// With precision 6, values below 1E-4 or from 1E8 up go scientific. 12345678 rounds to
			// exponent 7 and is written 12345700.0.
			if (exp < -4 || exp >= precision + 2) {
				String s = b.unscaledValue().abs().toString();
				// A one-digit mantissa gets ".0", as in 1.0E8.
				String mant = s.length() > 1 ? s.charAt(0) + "." + s.substring(1) : s + ".0";
				return (b.signum() < 0 ? "-" : "") + mant + "E" + exp;
			}
			String s = b.toPlainString();
			// Whole values keep a decimal point: 25 becomes 25.0.
			return s.indexOf('.') < 0 ? s + ".0" : s;
		}
	}

	/** Numbers in scientific form with six decimals: 1.500000E-01. */
	public static class ScientificFormatter implements IDecimalFormatter {
		@Override
		public String format(double v) {
			// Locale.ROOT keeps the decimal point a period whatever the default locale.
			return String.format(Locale.ROOT, "%.6E", v);
		}
	}

	/** The settings that pushProps saves. */
	private static final class State {
		final IDecimalFormatter formatter;
		final boolean multiLine;
		State(IDecimalFormatter formatter, boolean multiLine) {
			this.formatter = formatter;
			this.multiLine = multiLine;
		}
	}

	private IDecimalFormatter d_formatter;

	/** Whether records are written a field a line. */
	private boolean d_multiLine;

	/** Whether the results geometry file is written beside the FDS file, linked to its records. */
	private boolean d_linkPyroGeom;

	/** The meshes the obstructions are rasterized on, from the objects written. */
	private Function<Collection<? extends IPyroObject>, Collection<Grid>> d_rasterGrids =
		objs -> Hierarchy.flatten(objs, Grid.class, new FDSEnabledFilter<>());

	/**
	 * Saved settings, newest first. Every popProps needs an earlier pushProps; popping with none
	 * saved throws NoSuchElementException.
	 */
	private Deque<State> d_saved = new ArrayDeque<>();

	public FDSRenderProps() {
		// The default is six significant digits.
		d_formatter = new GeneralFormatter(6);
	}

	public IDecimalFormatter getDecimalFormatter() { return d_formatter; }

	public void setDecimalFormatter(IDecimalFormatter f) { d_formatter = f; }

	public boolean isRenderMultiLine() { return d_multiLine; }

	public void setRenderMultiLine(boolean b) { d_multiLine = b; }

	public boolean getLinkPyroGeom() { return d_linkPyroGeom; }

	public void setLinkPyroGeom(boolean b) { d_linkPyroGeom = b; }

	/** Gives, for the objects written, the meshes their obstructions are rasterized on. */
	public Function<Collection<? extends IPyroObject>, Collection<Grid>> getRasterGridSupplier() {
		return d_rasterGrids;
	}

	/** A real number as FDS text. */
	public String format(double v) {
		return d_formatter.format(v);
	}

	/** Saves the settings; popProps restores them. */
	public void pushProps() {
		// Only the formatter and the multi-line flag are saved; linkPyroGeom and the raster grid
		// supplier are not restored by popProps.
		d_saved.push(new State(d_formatter, d_multiLine));
	}

	public void popProps() {
		State s = d_saved.pop();
		d_formatter = s.formatter;
		d_multiLine = s.multiLine;
	}

	@Override
	public FDSRenderProps clone() {
		try {
			FDSRenderProps p = (FDSRenderProps) super.clone();
			// The clone gets its own stack, so pushes and pops on one copy leave the other alone.
			// The State entries themselves are shared.
			p.d_saved = new ArrayDeque<>(d_saved);
			return p;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
