package parser;

import org.apache.log4j.Logger;

public class MiscUtils {
	private MiscUtils() {
	}

	/**
	 * The log4j logger named after the class that calls this method.
	 */
	public static Logger getLogger() {
		return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}
}
