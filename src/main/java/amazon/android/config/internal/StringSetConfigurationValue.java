/*
 * Turns a stored separator-joined string into a Set<String> and back for
 * CachingConfigurationValue. parse splits the stored text with the regex splitter through
 * splitStringToSet, and asString joins a set with a Joiner built from the same splitter. The
 * constructor sends the default through the same split, so defaults and stored values follow one
 * set of rules. Because items are trimmed and blanks dropped, a round trip can change the text: "
 * a , b,,a" with splitter "," parses to {a, b} and is written back as "a,b".
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A config value holding a set of strings, stored as the items joined by a separator.
 */
public class StringSetConfigurationValue extends CachingConfigurationValue<Set<String>> {
    /**
     * Kept as the raw regex for String.split; mJoiner holds the unescaped literal form.
     */
    private final String mSplitter;
    private final Joiner mJoiner;

    /**
     * A generic Class literal cannot be written, so this is a raw cast to the Set token.
     */
    private static final Class<Set<String>> VALUE_CLAZZ =
        (Class<Set<String>>) (Class) Set.class;

    public StringSetConfigurationValue(final String key,
                                       final String defaultValue,
                                       final ConfigEditor configEditor,
                                       final String splitter) {
        // The default is split with the same rules as stored values. A null default stays null.
        super(key, splitStringToSet(defaultValue, splitter), VALUE_CLAZZ, configEditor);
        // For the joiner below, splitter "\\|" (the regex \| ) becomes the joiner text "|",
        // because a backslash before a non-alphanumeric character is removed.
        mSplitter = splitter;
        // The joiner needs the literal text, so escaped punctuation in the regex is unescaped.
        mJoiner = Joiner.on(splitter.replaceAll("\\\\([^\\p{Alnum}])", "$1"));
    }

    @Nullable
    @Override
    protected Set<String> parse(@Nonnull final String value) {
        return splitStringToSet(value, mSplitter);
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final Set<String> value) {
        return mJoiner.join(value);
    }

    /**
     * The splitter is a regular expression, as String.split requires. Items are trimmed, empty
     * items dropped, and the order of first appearance kept. Null gives null.
     */
    protected static final Set<String> splitStringToSet(final String value, final String splitter) {
        if (value == null) { return null; }

        // LinkedHashSet keeps first-appearance order and drops repeats. An empty or all-blank
        // value yields an empty set, not null.
        final Set<String> set = Sets.newLinkedHashSet();
        for (String item : value.split(splitter)) {
            String trimmedItem = item.trim();
            if (!"".equals(trimmedItem)) {
                set.add(trimmedItem);
            }
        }
        return set;
    }
}
