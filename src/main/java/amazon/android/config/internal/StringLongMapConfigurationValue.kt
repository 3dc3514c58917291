package amazon.android.config.internal

import amazon.android.config.ConfigEditor
import com.google.common.base.Joiner
import com.google.common.base.Splitter
import com.google.common.base.Strings
import com.google.common.collect.ImmutableMap
import java.util.HashMap

/**
 * Configuration value that represents a map of strings to longs.
 *
 * For example, provided the element splitter is ',' and the key-value splitter is ':' then this
 * configuration value can represent "A:10,B:20" to the Java map { "A": 10, "B": 20 }
 */
class StringLongMapConfigurationValue internal constructor(
    key: String,
    defaultValue: String,
    configEditor: ConfigEditor,
    private val mElementSplitter: String,
    private val mKeyValueSplitter: String
) : CachingConfigurationValue<Map<String, Long>>(
    key,
    splitStringToMap(defaultValue, mElementSplitter, mKeyValueSplitter),
    VALUE_CLAZZ,
    configEditor
) {
    /**
     * Uses the same separators as parse, so asString output parses back to an equal map.
     */
    private val mMapJoiner = Joiner.on(mElementSplitter).withKeyValueSeparator(mKeyValueSplitter)

    override fun parse(input: String): Map<String, Long> {
        return splitStringToMap(input, mElementSplitter, mKeyValueSplitter)
    }

    override fun asString(input: Map<String, Long>): String =
        mMapJoiner.join(input)

    companion object {
        // Generics are erased at runtime, so the raw Map class is cast to the typed class.
        @Suppress("UNCHECKED_CAST")
        private val VALUE_CLAZZ = Map::class.java as Class<Map<String, Long>>

        /**
         * Split a string by the given separators.
         *
         * @param value the string to split. Every value must be a long.
         * @param from The separator upon which to split in the string.
         * @param to The separator upon which to split every key-value pair.
         * @return A map representation of the `value`.
         */
        private fun splitStringToMap(
            value: String,
            from: String,
            to: String
        ): Map<String, Long> {
            // An empty input yields an empty map rather than a parse failure.
            if (Strings.isNullOrEmpty(value)) {
                return ImmutableMap.of()
            }
            // Guava's map splitter throws IllegalArgumentException on duplicate keys or on an
            // entry without the key-value separator.
            val split: Map<String, String> = ImmutableMap.copyOf(
                Splitter.on(from).withKeyValueSeparator(to).split(value)
            )
            val result = HashMap<String, Long>()
            for ((entryKey, entryValue) in split) {
                // Values are not trimmed, so "A: 10" throws NumberFormatException.
                result[entryKey] = entryValue.toLong()
            }
            return ImmutableMap.copyOf(result)
        }
    }
}
