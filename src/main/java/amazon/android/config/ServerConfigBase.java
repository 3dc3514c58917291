/*
 * Mirrors the persistent base class but tags every value with ConfigType.SERVER. Each protected
 * final factory method takes a key, a default and any separator, enum class or parser, and
 * forwards them unchanged to the ConfigBase overload with SERVER added. A subclass therefore
 * declares its values once through these methods and can't choose a different type for them, since
 * the overloads are final. Nothing here reads or writes a value; that happens through the returned
 * ConfigurationValue.
 */
package amazon.android.config;

import com.amazon.avod.util.json.JacksonJsonParser;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Adds convenience methods to ConfigBase to create config values of the Server ConfigType.
 * Developers are expected to extend ServerConfigBase and use these convenience methods to retrieve and
 * write their configuration.
 */
public abstract class ServerConfigBase extends ConfigBase {

    /**
     * Hands null to ConfigBase, as the persistent base class does; the SERVER type comes only from
     * the factory methods below, not from this constructor.
     */
    protected ServerConfigBase() {
        super(null);
    }

    /**
     * Construct a server ConfigurationValue holding a String.
     */
    protected final ConfigurationValue<String> newStringConfigValue(final String key, final String defaultValue) {
        return newStringConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding an Integer.
     * */
    protected final ConfigurationValue<Integer> newIntConfigValue(final String key, final int defaultValue) {
        // The default is a primitive int, so it can't be null here, unlike the String, enum and
        // JSON defaults.
        return newIntConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding a Long.
     * */
    protected final ConfigurationValue<Long> newLongConfigValue(final String key, final long defaultValue) {
        return newLongConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding a Float.
     */
    protected final ConfigurationValue<Float> newFloatConfigValue(final String key, final float defaultValue) {
        return newFloatConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding a Boolean.
     */
    protected final ConfigurationValue<Boolean> newBooleanConfigValue(final String key, final boolean defaultValue) {
        return newBooleanConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding a set of separated Strings.
     */
    protected final ConfigurationValue<Set<String>> newStringSetConfigValue(final String key, final String defaultValue, final String separator) {
        // defaultValue is one string of entries joined by separator rather than a ready
        // collection; it is passed through untouched, and since the result is a Set, an entry
        // repeated in that string can appear only once in it.
        return newStringSetConfigValue(key, defaultValue, separator, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding a list of separated Strings.
     */
    protected final ConfigurationValue<List<String>> newStringListConfigValue(final String key, final String defaultValue, final String separator) {
        // Takes the same joined-string default as the set variant; only the result type differs, a
        // List instead of a Set.
        return newStringListConfigValue(key, defaultValue, separator, ConfigType.SERVER);
    }

    /**
     * Construct a server ConfigurationValue holding an Enum.
     */
    protected final <T extends Enum<T>> ConfigurationValue<T> newEnumConfigValue(final String key, final T defaultValue, final Class<T> type) {
        return newEnumConfigValue(key, defaultValue, type, ConfigType.SERVER);
    }


    /**
     * Construct a new config value parsed with the given JacksonJsonParser.
     * @param key This is the key to use with the underlying config provider.
     * @param defaultValue The default value to return.
     * @param parser The parser to use to deserialize the stored value to an object of type T.
     * @param <T> The type of the object that the parser will produce.
     * @return A ConfigurationValue of the object type T.
     */
    protected final <T> ConfigurationValue<T> newJacksonJsonConfigValue(final String key,
                                                                        @Nullable final T defaultValue,
                                                                        @Nonnull final JacksonJsonParser<T> parser) {
        // parser goes last to the ConfigBase overload, after the type, though it is the third
        // parameter of this method.
        return newJacksonJsonConfigValue(key, defaultValue, ConfigType.SERVER, parser);
    }

    /**
     * Delegate method to construct a ConfigurationValue<JSONObject> with a key and defaultValue.
     */
    @Deprecated
    protected final ConfigurationValue<JSONObject> newJSONObjectConfigValue(final String key, final JSONObject defaultValue) {
        return newJSONObjectConfigValue(key, defaultValue, ConfigType.SERVER);
    }
}
