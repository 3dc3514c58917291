/*
 * Converts between Locale objects, hyphenated IETF tags and underscore-joined service strings.
 * Every parsing path trims the input and swaps underscores for hyphens before
 * Locale.forLanguageTag parses it. Only fromAmazonLocaleString validates its input; the other
 * readers accept whatever forLanguageTag makes of theirs.
 */
package com.amazon.avod.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Conversions between {@link Locale}s, IETF BCP 47 language tags ("en-US") and the locale strings
 * of the service APIs, which join language and country with an underscore ("en_US").
 */
public final class IETFUtils {
    private static final String AMAZON_SEPARATOR = "_";
    private static final String IETF_SEPARATOR = "-";
    /**
     * Two or three letters, then any number of underscore-led parts of 2 to 8 letters or digits:
     * "en", "en_US" and "zh_Hant_TW" match, while "en-US" and "e" do not.
     */
    private static final Pattern AMAZON_LOCALE_PATTERN = Pattern.compile("[a-zA-Z]{2,3}(_[a-zA-Z0-9]{2,8})*");
    /**
     * Built once from the languages Locale knows, for the check in
     * reportIfUnrecognizedLanguageTag.
     */
    private static final Set<String> ISO_LANGUAGES = ImmutableSet.copyOf(Arrays.asList(Locale.getISOLanguages()));

    private IETFUtils() {
    }

    /**
     * @return the IETF language tag of the locale, e.g. "en-US"
     */
    @Nonnull
    public static String toIETFLanguageTag(@Nonnull final Locale locale) {
        return Preconditions.checkNotNull(locale, "locale").toLanguageTag();
    }

    /**
     * @return the locale of an IETF language tag; an underscore is read as a hyphen
     */
    @Nonnull
    public static Locale getLocaleFromLanguageTag(@Nonnull final String languageTag) {
        Preconditions.checkNotNull(languageTag, "languageTag");
        // Locale.forLanguageTag does not throw on ill-formed input; it drops the first bad subtag
        // and all that follow. E.g. " en_US" gives the locale en-US.
        return Locale.forLanguageTag(languageTag.trim().replace(AMAZON_SEPARATOR, IETF_SEPARATOR));
    }

    /**
     * Normalizes a language tag for comparison: trimmed, underscores as hyphens, lower case.
     */
    @Nullable
    public static String sanitize(@Nullable final String languageTag) {
        if (languageTag == null) {
            return null;
        }
        // E.g. " en_US " becomes "en-us".
        return languageTag.trim().replace(AMAZON_SEPARATOR, IETF_SEPARATOR).toLowerCase(Locale.US);
    }

    /**
     * @return the service locale string of the locale: language, and country when it has one,
     *         joined by an underscore, e.g. "en_US"
     */
    @Nonnull
    public static String toAmazonLocaleString(@Nonnull final Locale locale) {
        Preconditions.checkNotNull(locale, "locale");
        final String country = locale.getCountry();
        // Script and variant are dropped, so zh-Hant-TW gives "zh_TW"; a locale with neither
        // language nor country gives "".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + AMAZON_SEPARATOR + country;
    }

    /**
     * @return the service locale strings of the locales, separated by commas
     */
    @Nonnull
    public static String toAmazonLocaleStringCommaSeparated(@Nonnull final Iterable<Locale> locales) {
        Preconditions.checkNotNull(locales, "locales");
        // No spaces between entries: [en-US, fr] gives "en_US,fr", and an empty iterable gives "".
        return Joiner.on(',').join(Iterables.transform(locales, IETFUtils::toAmazonLocaleString));
    }

    /**
     * @return the locale of a service locale string such as "en_US"
     * @throws LocaleFormattingException when the string is no such locale string
     */
    @Nonnull
    public static Locale fromAmazonLocaleString(@Nonnull final String localeString) throws LocaleFormattingException {
        Preconditions.checkNotNull(localeString, "localeString");
        final String trimmed = localeString.trim();
        if (!AMAZON_LOCALE_PATTERN.matcher(trimmed).matches()) {
            // The message quotes the input as received, before trimming.
            throw new LocaleFormattingException(String.format(Locale.US, "Not a locale string: \"%s\"", localeString));
        }
        return Locale.forLanguageTag(trimmed.replace(AMAZON_SEPARATOR, IETF_SEPARATOR));
    }

    /**
     * Logs a warning when the language of the tag is no ISO 639 language.
     */
    public static void reportIfUnrecognizedLanguageTag(@Nullable final String languageTag) {
        if (languageTag == null || languageTag.isEmpty()) {
            return;
        }
        final String language = getLocaleFromLanguageTag(languageTag).getLanguage();
        // An empty language, as from an unparsable tag, is reported as well.
        if (language.isEmpty() || !ISO_LANGUAGES.contains(language)) {
            DLog.warnf("Unrecognized language tag: %s", languageTag);
        }
    }
}
