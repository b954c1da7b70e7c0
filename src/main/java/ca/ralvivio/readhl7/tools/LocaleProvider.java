/*
 * Holds the application's current locale behind a replaceable LocaleSource, limited to French,
 * English or Spanish by language. Setters validate and, for an unsupported or unparsable value,
 * log a warning and store French instead; getLocale and the no-argument language checks read from
 * the current source. parseLocale turns an underscore-separated code into a Locale, keeping only
 * parts found in the JDK's ISO lists. The class is static-only and cannot be instantiated.
 */
package ca.ralvivio.readhl7.tools;

import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LocaleProvider {

    private static final Logger logger = Logger.getLogger(LocaleProvider.class.getName());
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale SPANISH = new Locale("es");

    private LocaleProvider() {
        throw new UnsupportedOperationException();
    }
    /**
     * Starts as a PerThreadLocaleStrategy; setLocaleSource replaces it for all later get, set and
     * reset calls.
     */
    private static LocaleSource localeSource = new PerThreadLocaleStrategy();


    public static synchronized void setLocaleSource(final LocaleSource source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        LocaleProvider.localeSource = source;
    }

    public static Locale getLocale() {
        return localeSource.get();
    }

    public static void setLocale(Locale locale) {
        // A null locale also fails this check, so it is replaced by French as well.
        if (!isSupported(locale)) {
            logger.log(Level.WARNING, "locale " + locale + " is not supported. Use default french locale");
            locale = Locale.FRENCH;
        }
        localeSource.set(locale);
    }

    /**
     * An unparsable string logs here and then again in setLocale(Locale), since null is
     * unsupported and falls back to French.
     */
    public static void setLocale(final String nl) {
        Locale locale = parseLocale(nl);
        if (locale == null) {
            logger.log(Level.WARNING, nl + " is not a valid locale");
        }
        setLocale(locale);

    }

    public static Locale parseLocale(final String nl) {
        Locale locale = null;

        if (nl != null) {
            String language = "";
            String country = "";
            String variant = "";
            // A lone "_" splits into zero parts and reaches default, returning null; more than
            // three parts do the same.
            final String[] iso = nl.split("_");

            boolean isValidISOLanguage;
            // Cases fall through with no break until case 1: three parts set the variant
            // unchecked, then the country is checked, then the language. For example "fr_CA" gives
            // fr_CA, "en_99" drops the unknown country and gives en, and "FR" returns null because
            // the ISO language list is lowercase.
            switch (iso.length) {
                case 3: {
                    variant = iso[2];
                }
                case 2: {

                    // An unknown country is dropped rather than failing the whole parse.
                    final boolean isValidISOCountry = Arrays.binarySearch(Locale.getISOCountries(), iso[1]) >= 0;
                    if (isValidISOCountry) {
                        country = iso[1];
                    }
                }
                case 1: {
                    isValidISOLanguage = Arrays.binarySearch(Locale.getISOLanguages(), iso[0]) >= 0;
                    if (isValidISOLanguage) {
                        language = iso[0];
                        locale = new Locale(language, country, variant);
                    }
                    break;
                }
                default:
            }
        }
        return locale;
    }

    public static boolean isSupported(final Locale locale) {
        // Only the language is compared, case-insensitively, so any country or variant passes,
        // e.g. en_US or es_MX.
        if (locale != null && (isFrench(locale) || isEnglish(locale) || isSpanish(locale))) {
            return true;
        }
        return false;
    }

    public static boolean isSpanish(final Locale newLocale) {
        if (newLocale != null && newLocale.getLanguage().equalsIgnoreCase("es")) {
            return true;
        }
        return false;
    }

    public static boolean isEnglish(final Locale newLocale) {
        if (newLocale != null && newLocale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isFrench(final Locale newLocale) {
        if (newLocale != null && newLocale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            return true;
        }
        return false;
    }

    public static boolean isEnglish() {
        return isEnglish(getLocale());
    }

    public static boolean isSpanish() {
        return isSpanish(getLocale());
    }

    public static boolean isFrench() {
        return isFrench(getLocale());
    }

    /**
     * Delegates to the current source; what is cleared depends on that source's implementation.
     */
    public static void reset() {
        localeSource.reset();
    }
}
