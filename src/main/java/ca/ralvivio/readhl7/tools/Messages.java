package ca.ralvivio.readhl7.tools;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The report's labels, from the bundle of the locale LocaleProvider gives.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ca.ralvivio.readhl7.tools.messages";

	private Messages() {
	}

	/**
	 * A key the bundle lacks comes back as !key!, so the page still renders.
	 */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, LocaleProvider.getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
