package nl.knowledgeplaza.util;

import org.apache.log4j.Logger;

/**
 * log4j helpers.
 */
public class Log4jUtil {

	/**
	 * The logger of the class that calls this method.
	 */
	public static Logger createLogger() {
		// RETAIN_CLASS_REFERENCE is required by getCallerClass, which otherwise throws
		// UnsupportedOperationException.
		return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}
}
