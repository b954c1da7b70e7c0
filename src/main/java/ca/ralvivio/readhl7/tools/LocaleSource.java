package ca.ralvivio.readhl7.tools;

import java.util.Locale;

/**
 * Where LocaleProvider keeps the current locale.
 */
public interface LocaleSource {
	public Locale get();

	public void set(Locale locale);

	public void reset();
}
