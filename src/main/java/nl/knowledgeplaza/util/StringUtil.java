package nl.knowledgeplaza.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Replaces the characters from start up to end (exclusive) with value.
	 */
	public static String replaceSubstring(String text, int start, int end, String value) {
		// start and end must each lie within 0..length, or substring throws. ("abcdef", 1, 3, "X")
		// gives "aXdef".
		return text.substring(0, start) + value + text.substring(end);
	}

	/**
	 * The text of a value of a standard type: "" for null, a Calendar as a (medium) date, a
	 * BigDecimal without exponent, anything else (numbers, Boolean, Fraction) by toString.
	 */
	public static String convertStandardTypesToString(Object value) {
		if (value == null) return "";
		// Uses the default locale's medium date format and drops the time of day. The reverse
		// method parses the same format, so the date reads back.
		if (value instanceof java.util.Calendar) return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(((java.util.Calendar)value).getTime());
		// toPlainString avoids the exponent notation, such as 1E+3, that toString can give.
		if (value instanceof java.math.BigDecimal) return ((java.math.BigDecimal)value).toPlainString();
		return value.toString();
	}

	/**
	 * The reverse of convertStandardTypesToString: the text as a value of the class (numbers and
	 * their primitives, BigDecimal, Boolean, Calendar, Fraction); an empty text gives null, other
	 * classes get the text itself.
	 * @throws IllegalArgumentException (NumberFormatException included) when the text does not fit the class
	 */
	public static Object convertStringToStandardTypes(String value, Class<?> clazz) {
		// null and String pass through untrimmed; every other class gets the trimmed text, and
		// blank text gives null.
		if (value == null || clazz == String.class) return value;
		String lValue = value.trim();
		if (lValue.length() == 0) return null;
		if (clazz == Integer.class || clazz == Integer.TYPE) return Integer.valueOf(lValue);
		if (clazz == Long.class || clazz == Long.TYPE) return Long.valueOf(lValue);
		if (clazz == Double.class || clazz == Double.TYPE) return Double.valueOf(lValue);
		if (clazz == Float.class || clazz == Float.TYPE) return Float.valueOf(lValue);
		if (clazz == Short.class || clazz == Short.TYPE) return Short.valueOf(lValue);
		if (clazz == Byte.class || clazz == Byte.TYPE) return Byte.valueOf(lValue);
		// For Number, BigDecimal takes any decimal text without losing precision.
		if (clazz == java.math.BigDecimal.class || clazz == Number.class) return new java.math.BigDecimal(lValue);
		// Boolean.valueOf gives false for any text but "true" (ignoring case), so it never throws.
		if (clazz == Boolean.class || clazz == Boolean.TYPE) return Boolean.valueOf(lValue);
		if (clazz == nl.knowledgeplaza.math.Fraction.class) return nl.knowledgeplaza.math.Fraction.valueOf(lValue);
		if (java.util.Calendar.class.isAssignableFrom(clazz)) {
			try {
				java.util.Calendar lCalendar = new java.util.GregorianCalendar();
				// Same format as convertStandardTypesToString writes; the result is midnight in
				// the default time zone.
				lCalendar.setTime(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).parse(lValue));
				return lCalendar;
			}
			catch (java.text.ParseException e) {
				// Wrapped so every unfit text reaches the caller as an IllegalArgumentException,
				// like NumberFormatException.
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		// The untrimmed original is returned, as in the String case.
		return value;
	}
}
