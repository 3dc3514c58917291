package amazon.android.config;

import amazon.android.config.debug.ConfigTracker;
import amazon.android.config.internal.BooleanConfigurationValue;
import amazon.android.config.internal.EnumConfigurationValue;
import amazon.android.config.internal.FloatConfigurationValue;
import amazon.android.config.internal.IntegerConfigurationValue;
import amazon.android.config.internal.JSONObjectConfigurationValue;
import amazon.android.config.internal.JacksonJsonConfigurationValue;
import amazon.android.config.internal.LocaleConfigurationValue;
import amazon.android.config.internal.LocaleListConfigurationValue;
import amazon.android.config.internal.LongConfigurationValue;
import amazon.android.config.internal.StringConfigurationValue;
import amazon.android.config.internal.StringListConfigurationValue;
import amazon.android.config.internal.StringLongMapConfigurationValue;
import amazon.android.config.internal.StringMapConfigurationValue;
import amazon.android.config.internal.StringSetConfigurationValue;
import amazon.android.config.internal.UrlConfigurationValue;

import com.amazon.avod.core.Framework;
import com.amazon.avod.tos.TestOverrideGroup;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Base class for preferences.
 */
public abstract class ConfigBase {

    /**
     * Prefix applied only to INTERNAL keys; never null after construction, since a null namespace
     * becomes the empty string.
     */
    private final String mNamespace;

    /**
     * Keyed by the stored key, so INTERNAL entries include the namespace prefix. This is a plain
     * HashMap holding no lock, so factory calls and lookups from several threads need outside
     * coordination.
     */
    private final Map<String, ConfigurationValue<?>> mConfigurationValues;
    private final ConfigRegistry mConfigRegistry;
    private final ConfigurationValue<String> mTestGroups;

    /**
     * A null namespace is stored as the empty string, so INTERNAL keys of such an instance start
     * with a bare colon, e.g. ":volume".
     */
    protected ConfigBase(@Nullable final String namespace) {
        this(namespace, ConfigRegistry.getInstance());
    }

    /**
     * The instance keeps this registry for life, so a later ConfigRegistry.resetInstance() does
     * not change which editors values created here use.
     */
    ConfigBase(final String namespace, final ConfigRegistry configRegistry) {
        mNamespace = namespace != null ? namespace : "";
        mConfigurationValues = Maps.newHashMap();
        mConfigRegistry = configRegistry;
        // Must run after mConfigurationValues and mConfigRegistry are assigned, because the
        // factory writes into the map and asks the registry for the SERVER editor. SERVER keys are
        // not namespaced, so every subclass registers this same key and the last one created owns
        // the map entry.
        mTestGroups = newStringConfigValue("testGroupsConfig_testGroups", "", ConfigType.SERVER);
    }

    /**
     * @param tosGroup the TOSGroup to match
     * @return true if the configured test groups contain the supplied {@code tosGroup}'s name
     * (case-insensitive), false otherwise.
     */
    protected boolean isCustomerInTestGroup(@Nonnull final TestOverrideGroup tosGroup) {
        Preconditions.checkNotNull(tosGroup, "tosGroup");
        // Matches by substring of the whole lowercased value, not by splitting it into names: with
        // the value "alphabeta", the groups "alpha" and "beta" both match, and a group with an
        // empty name always matches. With the default "" only an empty name matches. Locale.US
        // keeps lowercasing the same on every device locale.
        return mTestGroups.getValue().toLowerCase(Locale.US).contains(tosGroup.groupName().toLowerCase(Locale.US));
    }

    /**
     * Returns the {@code ConfigEditor} registered for the given type
     */
    @Nonnull
    protected ConfigEditor getConfigEditor(final ConfigType type) {
        return mConfigRegistry.getConfigEditor(type);
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<String> newStringConfigValue(final String key,
                                                                    final String defaultValue, final ConfigType type) {
        // Every factory follows these steps: derive the stored key, bind the value to the editor
        // of its type, register it in the map, and in debug builds also with ConfigTracker. A
        // second value under an already used key replaces the earlier map entry; the earlier
        // object still works for whoever holds it but is no longer reached by getValue,
        // updateEntry, restore or copy. Because only INTERNAL keys carry the namespace, a SERVER
        // key and an ACCOUNT key with the same name share one map entry.
        final String namespacedKey = getConfigKey(key, type);
        final StringConfigurationValue value = new StringConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Integer> newIntConfigValue(final String key,
                                                                  final int defaultValue, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final IntegerConfigurationValue value = new IntegerConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Long> newLongConfigValue(final String key,
                                                                final long defaultValue, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final LongConfigurationValue value = new LongConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Float> newFloatConfigValue(final String key,
                                                                  final float defaultValue, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final FloatConfigurationValue value = new FloatConfigurationValue(namespacedKey, defaultValue,
                mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Boolean> newBooleanConfigValue(final String key,
                                                                      final boolean defaultValue, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final BooleanConfigurationValue value = new BooleanConfigurationValue(namespacedKey, defaultValue,
                mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param separator    separator to use when parsing the defaultValue, and when
     *                     storing/reading from sharedPrefs
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Set<String>> newStringSetConfigValue(final String key,
                                                                            final String defaultValue, final String separator,
                                                                            final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final StringSetConfigurationValue value = new StringSetConfigurationValue(namespacedKey, defaultValue,
                mConfigRegistry.getConfigEditor(type), separator);
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }


    /**
     * Helper class to create new config params
     *
     * @param key               the config key
     * @param defaultValue      a string representation of the default value (used if no
     *                          stored value is found) representing a String->String map
     * @param pairSeparator     separator between the key/value pairs
     * @param keyValueSeparator separator between a key and its value
     * @param type              the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<Map<String, String>> newStringMapConfigValue(final String key,
                                                                                    final String defaultValue, final String pairSeparator, final String keyValueSeparator, final ConfigType
                                                                                            type) {
        final String namespacedKey = getConfigKey(key, type);
        final StringMapConfigurationValue value = new StringMapConfigurationValue(namespacedKey,
                defaultValue, mConfigRegistry.getConfigEditor(type), pairSeparator, keyValueSeparator);
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param separator    separator to use when parsing the defaultValue, and when
     *                     storing/reading from sharedPrefs
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<List<String>> newStringListConfigValue(final String key,
                                                                               final String defaultValue, final String separator, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final StringListConfigurationValue value = new StringListConfigurationValue(namespacedKey,
                defaultValue, mConfigRegistry.getConfigEditor(type), separator);
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if
     *                     wanted.
     * @param enumClass    the enum class
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final <T extends Enum<T>> ConfigurationValue<T> newEnumConfigValue(final String key,
                                                                                 final T defaultValue, final Class<T> enumClass, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final EnumConfigurationValue<T> value = new EnumConfigurationValue<>(namespacedKey, defaultValue, enumClass,
                mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create new config params
     *
     * @param key          the config key
     * @param defaultValue the default value, so that the default value can be used if wanted.
     * @param type         the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    @Deprecated
    protected final ConfigurationValue<JSONObject> newJSONObjectConfigValue(final String key,
                                                                            final JSONObject defaultValue, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);

        final JSONObjectConfigurationValue value = new JSONObjectConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(type));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create a new ConfigurationValue which understands how to convert from JSON
     * (e.g. a String stored in SharedPreferences) to a Java object OR back to JSON (e.g. so that it
     * can be stored in SharedPreferences).
     *
     * @param key                  the config key
     * @param defaultValue         the default value, so that the default value can be used if
     *                             wanted.
     * @param configEditorType     the {@link ConfigType} of this config value
     * @param jacksonJsonParser    an object that can convert a JSON String into an instance of T
     *                             (and vise-versa)
     * @param <T>                  the type of object being understood by this ConfigurationValue
     * @return A {@link ConfigurationValue} newly created
     */
    protected final <T> ConfigurationValue<T> newJacksonJsonConfigValue(@Nonnull final String key,
                                                                        @Nullable final T defaultValue, @Nonnull final ConfigType configEditorType,
                                                                        @Nonnull final JacksonJsonParser<T> jacksonJsonParser) {
        // Only this factory checks its arguments up front; the other factories hand their
        // arguments to the value constructors unchecked.
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(configEditorType, "type");
        Preconditions.checkNotNull(jacksonJsonParser, "jacksonJsonParser");

        final String namespacedKey = getConfigKey(key, configEditorType);
        final JacksonJsonConfigurationValue<T> value = new JacksonJsonConfigurationValue<>(namespacedKey,
                defaultValue, mConfigRegistry.getConfigEditor(configEditorType), jacksonJsonParser);
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create a new ConfigurationValue which understands how to convert from a
     * String (e.g. the String stored in SharedPreferences) to a {@link URL} object OR back to a
     * string (e.g. so that it can be stored in SharedPreferences).
     *
     * @param key              the config key
     * @param defaultValue     the default value, so that the default value can be used if wanted.
     * @param configEditorType the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    @Nonnull
    protected final ConfigurationValue<URL> newUrlConfigValue(@Nonnull final String key,
                                                              @Nullable final URL defaultValue, @Nonnull final ConfigType configEditorType) {
        final String namespacedKey = getConfigKey(key, configEditorType);

        final UrlConfigurationValue value = new UrlConfigurationValue(namespacedKey, defaultValue,
                mConfigRegistry.getConfigEditor(configEditorType));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    protected final ConfigurationValue<Locale> newLocaleConfigValue(@Nonnull final String key, @Nullable final Locale defaultValue, @Nonnull final ConfigType
            configEditorType) {
        final String namespacedKey = getConfigKey(key, configEditorType);

        final LocaleConfigurationValue value = new LocaleConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(configEditorType));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    /**
     * Helper class to create a new ConfigurationValue holding a set of {@link Locale} objects.
     *
     * @param key              the config key
     * @param set              the default set of locales, so that the default value can be used if necessary.
     * @param configEditorType the {@link ConfigType} of this config value
     * @return A {@link ConfigurationValue} newly created
     */
    protected final ConfigurationValue<ImmutableSet<Locale>> newLocaleSetConfigValue(@Nonnull final String key,
                                                                                     @Nullable final ImmutableSet<Locale> set,
                                                                                     @Nonnull final ConfigType configEditorType) {
        final String namespacedKey = getConfigKey(key, configEditorType);

        final LocaleListConfigurationValue value = new LocaleListConfigurationValue(namespacedKey, set, mConfigRegistry.getConfigEditor(configEditorType));
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        return value;
    }

    protected final ConfigurationValue<Map<String, Long>> newStringLongMapConfigValue(final String key, final String defaultValue, final String pairSeparator,
                                                                                      final String keyValueSeparator, final ConfigType type) {
        final String namespacedKey = getConfigKey(key, type);
        final StringLongMapConfigurationValue value = new StringLongMapConfigurationValue(namespacedKey, defaultValue, mConfigRegistry.getConfigEditor(type), pairSeparator,
                keyValueSeparator);
        mConfigurationValues.put(namespacedKey, value);

        if (Framework.isDebugConfigurationEnabled()) {
            ConfigTracker.put(namespacedKey, value);
        }

        // The round trip through the raw ConfigurationValue type makes the compiler accept the
        // conversion. It is unchecked at runtime, so callers rely on the value really producing a
        // Map<String, Long>.
        return (ConfigurationValue<Map<String, Long>>) (ConfigurationValue) value;
    }

    protected final void removeInternalConfigValue(final String key) {
        // Only INTERNAL values can be removed this way, and the key is namespaced exactly as at
        // creation. Both the map entry and the stored preference go, so a value object still held
        // elsewhere afterwards reads from a store without its key.
        final String namespacedKey = getConfigKey(key, ConfigType.INTERNAL);
        mConfigurationValues.remove(namespacedKey);
        mConfigRegistry.getConfigEditor(ConfigType.INTERNAL).remove(namespacedKey);
    }

    /**
     * Returns the config key, prefixed with the namespace for preferences and configs of type
     * {@link ConfigType#INTERNAL}.
     *
     * @param key The config key
     * @param type Whether the param is a {@link ConfigType#INTERNAL} config
     */
    final String getConfigKey(final String key, final ConfigType type) {
        // Example: namespace "player" with key "volume" gives "player:volume" for INTERNAL, while
        // every other type keeps "volume". Locale.US keeps the formatting independent of the
        // device locale.
        if (type == ConfigType.INTERNAL) {
            return String.format(Locale.US, "%s:%s", mNamespace, key);
        } else {
            return key;
        }
    }

    /**
     * Helper method to return a {@link Object} for a given configKey. Mostly used for debugging, but useful for testing as well.
     *
     * @param configKey the config key to look up
     * @return the value of the registered config value, or null if none is registered for the key
     */
    public final Object getValue(final String configKey) {
        // The key must be the stored key, i.e. already namespaced for INTERNAL values. Null means
        // either nothing is registered under it or the registered value is currently null.
        ConfigurationValue<?> configurationValue = getConfigurationValue(configKey);

        if (configurationValue != null) {
            return configurationValue.getValue();
        }

        return null;
    }

    /**
     * Get the underlying {@link ConfigurationValue} for a key.
     *
     * @param key the key to lookup
     * @return the ConfigurationValue object
     */
    protected final ConfigurationValue getConfigurationValue(String key) {
        // Returns the raw type; null when nothing is registered under the key.
        return mConfigurationValues.get(key);
    }

    /**
     * Makes the string representation of the value stored in the map entry with the provided key match the provided value.
     *
     * @param key      the config key of the entry to update
     * @param newValue the string representation of the new value
     */
    protected void updateEntry(String key, String newValue) {
        // Unknown keys are ignored without any signal; how newValue is parsed is up to the value's
        // own type.
        ConfigurationValue<?> configurationValue = mConfigurationValues.get(key);

        if (null != configurationValue) {
            configurationValue.updateValueString(newValue);
        }
    }

    /**
     * Restores all {@link ConfigurationValue} elements based on the Map of key/Object
     * representations provided.
     *
     * @param newValues the map used to set all of the values
     */
    public void restore(ImmutableMap<String, Object> newValues) {
        // Only registered values whose key appears in newValues are updated; the others keep their
        // current values, and extra entries in newValues are ignored. A value of the wrong class
        // raises ClassCastException and a value built without a value class raises
        // UnsupportedOperationException, either one stopping the loop part way.
        for (ConfigurationValue<?> value : mConfigurationValues.values()) {
            if (newValues.containsKey(value.getKey())) {
                value.updateValueObject(newValues.get(value.getKey()));
            }
        }

        // Commits an empty edit on the preferences of every ConfigType, including types no value
        // here uses, through the current singleton registry.
        for (final ConfigType type : ConfigType.values()) {
            ConfigRegistry.getInstance().getConfigEditor(type).getSharedPreferences().edit().commit();
        }
    }

    /**
     * @return an immutable copy of the underlying preference map
     */
    @Nonnull
    public ImmutableMap<String, Object> copy() {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

        for (Map.Entry<String, ConfigurationValue<?>> entry : mConfigurationValues.entrySet()) {
            // Null values are skipped because ImmutableMap.Builder rejects them. restore then
            // leaves such entries untouched, so a copy-then-restore round trip does not set them
            // back to null.
            if (null != entry.getValue().getValue()) {
                builder.put(entry.getKey(), entry.getValue().getValue());
            }
        }

        return builder.build();
    }

    /**
     * Helper function for translating a set of strings to a set of the corresponding enums
     *
     * @param       clazz the enum class
     * @param       set   the set of string values that need to be translated
     * @return      an immutable set of enum values corresponding to the provided strings
     */
    @Nonnull
    protected <T extends Enum<T>> Set<T> translateStringSetToEnumSet(@Nonnull final Class<T> clazz, @Nonnull final ConfigurationValue<Set<String>> set) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name with no
        // matching constant and NullPointerException for a null element, so one bad entry fails
        // the whole call. Duplicates collapse, and the result keeps first-seen order.
        final Set<String> rawSet = Preconditions.checkNotNull(set, "set").getValue();
        final ImmutableSet.Builder<T> tableTypeBuilder = ImmutableSet.builder();

        for (String tableType : rawSet) {
            T tableEnum = Enum.valueOf(clazz, tableType);

            if (null != tableEnum) {
                tableTypeBuilder.add(tableEnum);
            }
        }
        return tableTypeBuilder.build();
    }


}
