/*
 * An immutable rational number, reduced on construction by dividing both parts by their greatest
 * common divisor, with any sign carried by the numerator. Every instance is reduced, so equals and
 * hashCode compare the two parts directly and 2/4 equals 1/2. valueOf parses the text that
 * toString writes, and the Number conversions divide the parts.
 */
package nl.knowledgeplaza.math;

/**
 * A fraction: numerator / denominator, kept reduced with a positive denominator.
 * Written as "3/4", or as "5" when the denominator is 1.
 */
public class Fraction extends Number {
	private static final long serialVersionUID = 1L;

	public Fraction(long numerator, long denominator) {
		if (denominator == 0) throw new ArithmeticException("Denominator is zero");
		long lGcd = gcd(Math.abs(numerator), Math.abs(denominator));
		// A negative divisor moves the sign to the numerator: for 6/-8 the gcd is 2 and the
		// divisor -2, which gives -3/4.
		if (denominator < 0) lGcd = -lGcd;
		iNumerator = numerator / lGcd;
		iDenominator = denominator / lGcd;
	}
	private final long iNumerator;
	private final long iDenominator;

	private static long gcd(long a, long b) {
		return b == 0 ? (a == 0 ? 1 : a) : gcd(b, a % b);
	}

	/**
	 * Parses "3/4", "-3/4" or "5"; spaces around the parts are allowed.
	 * @throws NumberFormatException on other text, or a zero denominator
	 */
	public static Fraction valueOf(String text) {
		int lSlash = text.indexOf('/');
		if (lSlash < 0) return new Fraction(Long.parseLong(text.trim()), 1);
		long lDenominator = Long.parseLong(text.substring(lSlash + 1).trim());
		// Checked here so that the documented NumberFormatException is thrown instead of the
		// constructor's ArithmeticException.
		if (lDenominator == 0) throw new NumberFormatException("Denominator is zero: " + text);
		return new Fraction(Long.parseLong(text.substring(0, lSlash).trim()), lDenominator);
	}

	@Override
	public String toString() {
		return iDenominator == 1 ? "" + iNumerator : iNumerator + "/" + iDenominator;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Fraction) && ((Fraction)o).iNumerator == iNumerator && ((Fraction)o).iDenominator == iDenominator;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(iNumerator * 31 + iDenominator);
	}

	@Override public int intValue() { return (int)longValue(); }
	@Override public long longValue() { return iNumerator / iDenominator; }
	@Override public float floatValue() { return (float)doubleValue(); }
	@Override public double doubleValue() { return (double)iNumerator / iDenominator; }
}
