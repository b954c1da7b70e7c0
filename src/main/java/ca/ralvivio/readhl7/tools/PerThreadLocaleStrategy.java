/*
 * Holds the locale in a ThreadLocal, so each thread starts at French and sees only the value it
 * set itself.
 */
package ca.ralvivio.readhl7.tools;

import java.util.Locale;

/**
 * One locale per thread, French until set.
 */
public class PerThreadLocaleStrategy implements LocaleSource {
	private final ThreadLocal<Locale> locale = ThreadLocal.withInitial(() -> Locale.FRENCH);

	@Override
	public Locale get() {
		return locale.get();
	}

	@Override
	public void set(Locale l) {
		locale.set(l);
	}

	@Override
	public void reset() {
		// remove makes the next get run the initializer again, which gives French.
		locale.remove();
	}
}
