/*
 * Merges up to three string maps into one key-to-value table, keeping for each key the value from
 * the source with the lowest priority number, and offers typed getters that parse that value or
 * return a caller-supplied default. The constructor applies app-load values, then session
 * settings, then debug values, so later layers replace earlier ones. Subclasses call the getters
 * only after super returns. Each getter reads the table and parses on every call, and a parsing
 * failure logs a warning and returns the default instead of throwing.
 */
package com.amazon.avod.dash.config.miyagi;

import androidx.core.util.Pair;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsGraph;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HeuristicsConfigBase {
    /**
     * Maps each key to its winning raw string plus the OverrideType it came from; the type is kept
     * so later applyOverrides calls can compare priorities.
     */
    private final Map<String, Pair<String, OverrideType>> mConfigValues = Maps.newHashMap();

    public HeuristicsConfigBase(
            @Nullable final Map<String, String> debugValues,
            @Nullable final Map<String, String> sessionSettingsValues,
            @Nonnull final Map<String, String> appLoadValues) {

        // Only appLoadValues must be non-null; checkNotNull throws NullPointerException otherwise,
        // while null session or debug maps are skipped by applyOverrides.
        applyOverrides(Preconditions.checkNotNull(appLoadValues, "appLoadValues"), OverrideType.NONE);
        applyOverrides(sessionSettingsValues, OverrideType.SESSION_SETTINGS);
        applyOverrides(debugValues, OverrideType.DEBUG);

    }

    /**
     * Returns null both for an absent key and for a key whose stored value is null, so the typed
     * getters treat both as unset and use their default.
     */
    @Nullable
    private String getStringConfigValue(@Nonnull final String key) {
        @Nullable final Pair<String, OverrideType> rawNameStateType =  mConfigValues.get(key);
        if (rawNameStateType != null) {
            return rawNameStateType.first;
        }
        return null;
    }

    @Nonnull
    protected String getStringConfigValue(@Nonnull final String key, @Nonnull final String defaultValue) {
        // Throws NullPointerException on a null default even when the key has a value.
        Preconditions.checkNotNull(defaultValue, "defaultValue");
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Boolean.parseBoolean never throws: true in any letter case gives true, and any other set
     * string, such as yes or 1, gives false rather than the default.
     */
    protected boolean getBooleanConfigValue(@Nonnull final String key, final boolean defaultValue) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * Numeric getters share one pattern: an absent key returns the default, and an unparseable
     * string logs a warning with the value and default and then returns the default.
     */
    protected int getIntegerConfigValue(@Nonnull final String key, final int defaultValue) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (final NumberFormatException ex) {
                PlayerDLog.warnf("Failed to parse %s to int. Using default value %s", value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected long getLongConfigValue(@Nonnull final String key, final long defaultValue) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (final NumberFormatException ex) {
                PlayerDLog.warnf("Failed to parse %s to long. Using default value %s", value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected double getDoubleConfigValue(@Nonnull final String key, final double defaultValue) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (final NumberFormatException ex) {
                PlayerDLog.warnf("Failed to parse %s to double. Using default value %s", value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected float getFloatConfigValue(@Nonnull final String key, final float defaultValue) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (final NumberFormatException ex) {
                PlayerDLog.warnf("Failed to parse %s to float. Using default value %s", value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Enum.valueOf matches the exact constant name and is case-sensitive; a name with no matching
     * constant is logged and defaultValue is returned.
     */
    protected <E extends Enum<E>> E getEnumConfigValue(@Nonnull final String key,
                                                             @Nonnull final E defaultValue,
                                                             @Nonnull final Class<E> classType) {
        @Nullable final String value = getStringConfigValue(key);
        if (value != null) {
            try {
                return Enum.valueOf(classType, value);
            } catch (final IllegalArgumentException ex) {
                PlayerDLog.warnf("Failed to parse %s to enum. Using default value %s", value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected HeuristicsGraph getHeuristicsGraphConfigValue(
            @Nonnull final String key,
            @Nonnull final double[] xValuesDefault,
            @Nonnull final double[] yValuesDefault) {
        @Nullable final String strValue = getStringConfigValue(key);

        if (strValue != null) {
            try {
                @Nonnull final HeuristicsGraph heuristicsGraph = HeuristicsGraph.parseHeuristicsGraphFromString(strValue);
                // A parse that succeeds but produces no X values is treated like a failure and
                // falls through to the defaults.
                if (heuristicsGraph.getXValues().length > 0) {
                    return heuristicsGraph;
                }
                PlayerDLog.warnf("Length of parsing result should be positive. Input str: %s. Using default values", strValue);
            } catch (final IllegalArgumentException ex) {
                PlayerDLog.warnf("Failed to parse %s to HeuristicsGraph. Using default values", strValue);
            }
        }
        // Builds a new graph from the default arrays on each fallback.
        return new HeuristicsGraph(xValuesDefault, yValuesDefault);
    }

    protected double[][] getHeuristicsPairConfigValue(
            @Nonnull final String key,
            @Nonnull final double[][] defaultValues) {
        // The override value is read as a JSON array of (x, y) pairs
        @Nullable final String strValue = getStringConfigValue(key);

        if (strValue != null) {
            try {
                @Nonnull final ObjectMapper mapper = new ObjectMapper();
                // Malformed JSON raises an IOException from Jackson and is caught below.
                @Nullable final double[][] pairs = mapper.readValue(strValue, double[][].class);
                // These checks cover the outer array's size and the first pair's width; a failing
                // check throws IllegalArgumentException, which is logged and leads to
                // defaultValues.
                Preconditions.checkArgument(pairs.length > 0, "Incorrect format of input: %s", strValue);
                Preconditions.checkArgument(pairs[0].length == 2, "Incorrect format of input: %s", strValue);

                return pairs;
            } catch (final IllegalArgumentException | IOException ex) {
                PlayerDLog.warnf("Failed to parse %s to heuristic pair. Using default values. Exception: %s", strValue, ex);
            }
        }
        // Returns the caller's defaultValues array itself.
        return defaultValues;
    }

    protected void applyOverrides(@Nullable final Map<String, String> values,
                                  @Nonnull final OverrideType overrideType) {
        if (values != null) {
            for (@Nonnull final Map.Entry<String, String> entry : values.entrySet()) {
                @Nullable final Pair<String, OverrideType> existingValue = mConfigValues.get(entry.getKey());
                // A lower priority number wins; equal priority replaces the existing value
                if (existingValue == null
                        || Preconditions.checkNotNull(existingValue.second).getPriority() >= overrideType.getPriority()) {
                    mConfigValues.put(entry.getKey(), Pair.create(entry.getValue(), overrideType));
                }
            }
        }
    }

    /**
     * Priority numbers order the layers. The constructor does not apply HEURISTICS_ENGINE at 1,
     * but a value applied with it would replace session or app-load values and yield to debug
     * ones.
     */
    enum OverrideType {
        DEBUG(0),
        HEURISTICS_ENGINE(1),
        SESSION_SETTINGS(2),
        NONE(3);

        public int getPriority() {
            return mPriority;
        }

        private final int mPriority;

        OverrideType(final int priority) {
            mPriority = priority;
        }
    }
}
