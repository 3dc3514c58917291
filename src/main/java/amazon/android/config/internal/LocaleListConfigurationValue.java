/*
 * Holds an ordered set of Locales that is stored as one comma-separated string. parse splits the
 * text, trims each item, skips blank or malformed items, and builds an ImmutableSet that keeps the
 * first-seen order and drops duplicates. asString maps each locale to its string form and joins
 * them with the same comma. Malformed items are logged and reported through failWeakly, but they
 * do not stop the remaining items from being read.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.LocaleFormattingException;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration value representing a comma-delimited ordered list of {@link Locale} objects.
 *
 * The locale objects are transformed to and from the expected amazon string format for a locale.
 */
public class LocaleListConfigurationValue extends CachingConfigurationValue<ImmutableSet<Locale>> {

    /**
     * Used both as the regex for String.split and as the literal for the Joiner; this only works
     * because a comma has no special meaning in a regex.
     */
    private static final String DELIMITER = ",";

    private final Joiner mJoiner = Joiner.on(DELIMITER);

    /**
     * Converts each locale to its stored string form for asString.
     */
    private final Function<Locale, String> mTransform = new Function<Locale, String>() {
        @Override
        @Nullable
        public String apply(@Nullable final Locale locale) {
            if (locale == null) {
                return null;
            }

            return IETFUtils.toAmazonLocaleString(locale);
        }
    };

    /**
     * A Class literal cannot carry type parameters, so the raw Set class is cast to stand for
     * ImmutableSet<Locale>.
     */
    private static final Class<ImmutableSet<Locale>> VALUE_CLAZZ =
        (Class) Set.class;

    public LocaleListConfigurationValue(@Nonnull final String key,
                                        @Nullable final ImmutableSet<Locale> defaultValue,
                                        @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, VALUE_CLAZZ, configEditor);
    }

    @Nullable
    @Override
    protected ImmutableSet<Locale> parse(@Nonnull final String value) {
        return splitStringToList(value);
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final ImmutableSet<Locale> value) {
        // Lists.transform is a lazy view, so each locale is converted only as the joiner iterates,
        // in set order.
        return mJoiner.join(Lists.transform(value.asList(), mTransform));
    }

    private static ImmutableSet<Locale> splitStringToList(final String value) {
        // A null input yields a null set rather than an empty one.
        if (value == null) { return null; }

        final ImmutableSet.Builder<Locale> list = ImmutableSet.builder();
        // For "a, ,b" the tokens are "a", " " and "b"; the middle token trims to empty and is
        // skipped. String.split also drops trailing empty tokens.
        for (String item : value.split(DELIMITER)) {
            String trimmedItem = item.trim();

            if (!Strings.isNullOrEmpty(trimmedItem)) {
                try {
                    // ImmutableSet.Builder ignores a repeated locale and keeps it at its first
                    // position.
                    list.add(IETFUtils.fromAmazonLocaleString(trimmedItem));
                } catch (LocaleFormattingException e) {
                    DLog.exceptionf(e, "Locale String is illegal");
                    // Only this item is lost; the loop continues with the next one.
                    Preconditions2.failWeakly("Locale String (%s) is illegal", trimmedItem);
                }
            }
        }
        // If every item was blank or malformed, the result is an empty set, not null.
        return list.build();
    }
}
