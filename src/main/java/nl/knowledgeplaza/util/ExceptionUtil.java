package nl.knowledgeplaza.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts about exceptions, for the log and for the user.
 */
public class ExceptionUtil {

	/**
	 * The full text: class, message and stack trace, causes included.
	 */
	public static String describe(Throwable t) {
		StringWriter lStringWriter = new StringWriter();
		// printStackTrace includes the "Caused by" sections, so the text covers the whole cause
		// chain.
		t.printStackTrace(new PrintWriter(lStringWriter));
		return lStringWriter.toString();
	}

	/**
	 * The message to show a user: the innermost cause's message, or its class name when it has none.
	 */
	public static String determineDisplayableMessage(Throwable t) {
		Throwable lThrowable = t;
		while (lThrowable.getCause() != null) {
			lThrowable = lThrowable.getCause();
		}
		String lMessage = lThrowable.getMessage();
		// A null or empty message falls back to the class name, so the user never gets a blank
		// text.
		return StringUtil.isEmpty(lMessage) ? lThrowable.getClass().getName() : lMessage;
	}
}
