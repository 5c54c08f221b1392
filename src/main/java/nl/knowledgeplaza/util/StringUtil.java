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
		return text.substring(0, start) + value + text.substring(end);
	}
}
