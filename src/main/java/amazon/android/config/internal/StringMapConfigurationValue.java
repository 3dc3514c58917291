/*
 * A Map<String,String> configuration value stored as text. Entries are separated by one literal
 * string and keys from values by another; for example, "a=1;b=2" with ";" and "=" gives {a=1,
 * b=2}. parse uses Guava's Splitter to build an ImmutableMap, and asString reverses this with a
 * MapJoiner that uses the same two separators. Unlike the list value, the separators are literal
 * text, not regex.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StringMapConfigurationValue extends CachingConfigurationValue<Map<String, String>> {
    private final String mElementSplitter;
    private final String mKeyValueSplitter;
    private final Joiner.MapJoiner mMapJoiner;

    /**
     * The raw Map class is double-cast because a Class literal cannot carry type parameters.
     */
    private static final Class<Map<String, String>> VALUE_CLAZZ =
        (Class<Map<String, String>>) (Class) Map.class;

    public StringMapConfigurationValue(final String key,
                                       final String defaultValue,
                                       final ConfigEditor configEditor,
                                       final String elementSplitter,
                                       final String keyValueSplitter) {
        // The default text is parsed the same way, so a null or empty default becomes an empty
        // map.
        super(key, splitStringToMap(defaultValue, elementSplitter, keyValueSplitter), VALUE_CLAZZ, configEditor);
        mElementSplitter = elementSplitter;
        mKeyValueSplitter = keyValueSplitter;
        // The joiner uses the same separators, so {a=1, b=2} is written back as "a=1;b=2", in the
        // map's iteration order.
        mMapJoiner = Joiner.on(elementSplitter).withKeyValueSeparator(keyValueSplitter);
    }

    @Nullable
    @Override
    protected Map<String, String> parse(@Nonnull final String value) {
        return splitStringToMap(value, mElementSplitter, mKeyValueSplitter);
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final Map<String, String> value) {
        return mMapJoiner.join(value);
    }

    protected static final  Map<String, String> splitStringToMap(final String value,
                                                                 final String elementSplitter,
                                                                 final String keyValueSplitter) {
        // Null or empty text yields an empty immutable map, never null.
        if (Strings.isNullOrEmpty(value)) {
            return ImmutableMap.of();
        }

        // Guava's MapSplitter throws IllegalArgumentException on a duplicate key such as
        // "a=1;a=2", and on an entry without exactly one key/value separator, including the empty
        // entry left by a trailing ";". That exception is not caught here. Keys and values are not
        // trimmed.
        return ImmutableMap.copyOf(Splitter.on(elementSplitter)
                .withKeyValueSeparator(keyValueSplitter)
                .split(value));
    }
}
