/*
 * Checks LocaleProvider: supported locales are kept and anything else gives French, parseLocale
 * reads language_country_variant, and each thread has its own locale.
 */
package ca.ralvivio.readhl7.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LocaleProviderTest {

	@AfterEach
	void reset() {
		LocaleProvider.reset();
	}

	@Test
	void anUnsupportedOrUnparsableLocaleFallsBackToFrench() {
		// en_US is supported and kept, and GERMAN is not and gives French; whatever "es" gives,
		// unparsable text then leaves French.
		LocaleProvider.setLocale("en_US");
		assertEquals(Locale.US, LocaleProvider.getLocale());
		LocaleProvider.setLocale(Locale.GERMAN);
		assertEquals(Locale.FRENCH, LocaleProvider.getLocale());
		LocaleProvider.setLocale("es");
		LocaleProvider.setLocale("not a locale");
		assertEquals(Locale.FRENCH, LocaleProvider.getLocale());
	}

	@Test
	void parsesLanguageCountryAndVariant() {
		assertEquals(new Locale("fr", "CA", "X"), LocaleProvider.parseLocale("fr_CA_X"));
		// An unknown country is dropped and its language kept; an unknown language or a fourth
		// part gives null.
		assertEquals(new Locale("es"), LocaleProvider.parseLocale("es_ZZ"));
		assertNull(LocaleProvider.parseLocale("zz_CA"));
		assertNull(LocaleProvider.parseLocale("fr_CA_X_Y"));
	}

	@Test
	void eachThreadKeepsItsOwnLocaleUntilReset() throws Exception {
		LocaleProvider.setLocale(Locale.ENGLISH);
		AtomicReference<Locale> other = new AtomicReference<>();
		// A fresh thread sees the French default, not this thread's English.
		Thread t = new Thread(() -> other.set(LocaleProvider.getLocale()));
		t.start();
		t.join();
		assertEquals(Locale.FRENCH, other.get());
		assertEquals(Locale.ENGLISH, LocaleProvider.getLocale());
		LocaleProvider.reset();
		assertEquals(Locale.FRENCH, LocaleProvider.getLocale());
	}
}
