/*
 * A List<String> configuration value stored as text that is split by a regex separator. parse
 * splits the text, trims each item, and drops blank items, producing a mutable linked list.
 * asString joins the items with the separator, after removing regex escapes before punctuation.
 * The default string is parsed the same way at construction.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StringListConfigurationValue extends CachingConfigurationValue<List<String>> {
    private final String mSplitter;
    private final Joiner mJoiner;

    /**
     * Class literals cannot be generic, so the raw List class is double-cast to stand for
     * List<String>.
     */
    private static final Class<List<String>> VALUE_CLAZZ =
        (Class<List<String>>) (Class) List.class;

    public StringListConfigurationValue(final String key,
                                        final String defaultValue,
                                        final ConfigEditor configEditor,
                                        final String splitter) {
        // The default text is split with the same regex, so a null default becomes a null default
        // list.
        super(key, splitStringToList(defaultValue, splitter), VALUE_CLAZZ, configEditor);
        // Kept as the regex for split. For example, the regex \| is joined with the plain text |.
        mSplitter = splitter;
        // The joiner needs the literal text, so escaped punctuation in the regex is unescaped.
        mJoiner = Joiner.on(splitter.replaceAll("\\\\([^\\p{Alnum}])", "$1"));
    }

    @Nullable
    @Override
    protected List<String> parse(@Nonnull final String value) {
        return splitStringToList(value, mSplitter);
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final List<String> value) {
        return mJoiner.join(value);
    }

    protected static final List<String> splitStringToList(final String value, final String splitter) {
        if (value == null) { return null; }

        final List<String> list = Lists.newLinkedList();
        // With the splitter ",", the text "a, b,,c " gives [a, b, c]; the empty middle item and
        // the surrounding spaces are dropped.
        for (String item : value.split(splitter)) {
            String trimmedItem = item.trim();
            if (!"".equals(trimmedItem)) {
                list.add(trimmedItem);
            }
        }
        return list;
    }
}
