/*
 * Flattens a playback-settings response, in either the V1 or the V2 response shape, into a
 * CompositePlaybackSettings whose main map holds only string keys and values. Both public
 * transform overloads first check for a null or an error response. They then pass the unwrapped
 * fields to a per-version method that writes the common values and parses the UTF-8 JSON payload's
 * "base" object into section_value keys. When continuous optimization is enabled, it also adds a
 * parsed optimization config and one settings map per cluster, built from the defaults plus that
 * cluster's overrides. Every failure is logged and reported through the optional event reporter,
 * and the caller still receives a CompositePlaybackSettings, which is empty when nothing could be
 * read.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.Caching;
import com.amazon.atvplaybackresource.Callback;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.dash.quality.heuristic.ClusterSpecificPlaybackSettingsMap;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.dash.quality.heuristic.ContinuousOptimizationConfig;
import com.amazon.avod.content.dash.quality.heuristic.ContinuousOptimizationConfigInterface;
import com.amazon.avod.content.dash.quality.heuristic.MidStreamOptimizationConfig;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playbackresourcev2.CachingV2;
import com.amazon.avod.playbackresourcev2.CallbackV2;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class to transform {@link PlaybackSettings} to {@link CompositePlaybackSettings} which is flat,
 * all keys and values are String and no strong typed like Optionals and ByteBuffers.
 */
public class PlaybackSettingsTransformer {

    /**
     * These top-level sections of the base object hold nested data rather than flat settings, so
     * getBaseConfiguration skips both and they are parsed separately.
     */
    private static final String PLAYBACK_SETTINGS_MAP_KEY_NAME = "playbackSettingsMap";
    private static final String CONTINUOUS_OPTIMIZATION_KEY_NAME = "continuousOptimization";

    /**
     * Only this member of the decoded payload is read; every other top-level member is ignored.
     */
    private static final String BASE_SETTINGS_KEY_NAME = "base";
    private static final String CACHING_KEY_NAME = "caching";
    private static final String CALLBACK_KEY_NAME = "callback";

    // key names that contain dynamic sections
    private static final String SETTINGS_ID_KEY_NAME = "settingsId";
    private static final String TIME_TO_LIVE_KEY_NAME = "timeToLive";
    private static final String TIME_TO_LIVE_MILLIS_KEY_NAME = "timeToLiveMillis";
    private static final String DELAY_KEY_NAME = "delay";
    private static final String DELAY_MILLIS_KEY_NAME = "delayMillis";
    private static final String URL_KEY_NAME = "url";

    // generated values for key names that contain dynamic sections
    private static final String TIME_TO_LIVE_MILLIS_KEY_NAME_FULL = String.format(
            Locale.US, "%s_%s", CACHING_KEY_NAME, TIME_TO_LIVE_MILLIS_KEY_NAME);
    /**
     * Full keys use the same section_value form as the base settings, so "caching" and
     * "timeToLive" become "caching_timeToLive"; V1 writes the Millis variants and V2 writes the
     * plain ones.
     */
    private static final String TIME_TO_LIVE_KEY_NAME_FULL = String.format(
            Locale.US, "%s_%s", CACHING_KEY_NAME, TIME_TO_LIVE_KEY_NAME);
    private static final String DELAY_MILLIS_KEY_NAME_FULL = String.format(
            Locale.US, "%s_%s", CALLBACK_KEY_NAME, DELAY_MILLIS_KEY_NAME);
    private static final String DELAY_KEY_NAME_FULL = String.format(
            Locale.US, "%s_%s", CALLBACK_KEY_NAME, DELAY_KEY_NAME);
    private static final String URL_KEY_NAME_FULL = String.format(
            Locale.US, "%s_%s", CALLBACK_KEY_NAME, URL_KEY_NAME);

    /**
     * Optional; when it is null, errors are only logged and not reported.
     */
    private final PlaybackEventReporter mPlaybackEventReporter;
    /**
     * Read once at construction; the public constructors take it and the blocklist from the
     * MidStreamOptimizationConfig singleton.
     */
    private final boolean mIsContinuousOptimizationEnabled;
    /**
     * Section names, meaning the text before the first underscore of a key, whose per-cluster
     * overrides are ignored.
     */
    private final Set<String> mPlaybackSettingsOverrideBlocklist;

    public PlaybackSettingsTransformer(@Nullable final PlaybackEventReporter playbackEventReporter) {
        this(playbackEventReporter,
                MidStreamOptimizationConfig.getInstance().isContinuousOptimizationEnabled(),
                MidStreamOptimizationConfig.getInstance().getPlaybackSettingsOverrideBlocklist());
    }

    public PlaybackSettingsTransformer() {
        this(null);
    }

    /**
     * Lets tests pass in the optimization flag and blocklist instead of reading the singleton; a
     * null blocklist fails at once with NullPointerException.
     */
    @VisibleForTesting
    PlaybackSettingsTransformer(@Nullable final PlaybackEventReporter playbackEventReporter,
                                final boolean isContinuousOptimizationEnabled,
                                @Nonnull final Set<String> playbackSettingsOverrideBlocklist) {
        this.mPlaybackEventReporter = playbackEventReporter;
        this.mIsContinuousOptimizationEnabled = isContinuousOptimizationEnabled;
        this.mPlaybackSettingsOverrideBlocklist = Preconditions
                .checkNotNull(playbackSettingsOverrideBlocklist, "playbackSettingsOverrideBlocklist");
    }

    @Nonnull
    public CompositePlaybackSettings transform(@Nullable final PlaybackSettings playbackSettings) {
        // A null response yields an empty result rather than null, so callers of transform get a
        // non-null object on every path.
        if (playbackSettings == null) {
            final String errorDetails = "PlaybackSettings is null";
            PlayerDLog.errorf(errorDetails);
            reportSettingsError(errorDetails);
            return new CompositePlaybackSettings();
        }

        return transformV1(
                playbackSettings.settingsId,
                playbackSettings.caching,
                playbackSettings.callback,
                playbackSettings.playbackSettings);
    }

    @Nonnull
    public CompositePlaybackSettings transform(@Nullable final com.amazon.avod.playbackresourcev2.PlaybackSettings playbackSettings) {
        if (playbackSettings == null) {
            final String errorDetails = String.format(Locale.US, "PlaybackSettings is null");
            PlayerDLog.errorf(errorDetails);
            reportSettingsError(errorDetails);
            return new CompositePlaybackSettings();
        }

        // An error carried in the V2 response takes precedence over any settings it also holds, so
        // that partial data is not used.
        if (playbackSettings.getError().isPresent()) {
            final String errorDetails = String.format("PlaybackSettings response error: %s", playbackSettings.getError().get());
            PlayerDLog.errorf(errorDetails);
            reportSettingsError(errorDetails);
            return new CompositePlaybackSettings();
        }

        return transformV2(
                playbackSettings.getSettingsId(),
                playbackSettings.getCaching(),
                playbackSettings.getCallback(),
                playbackSettings.getPlaybackSettings());
    }

    private CompositePlaybackSettings transformV1(@Nonnull final Optional<String> settingsId,
                                        @Nonnull final Optional<Caching> caching,
                                        @Nonnull final Optional<Callback> callback,
                                        @Nonnull final Optional<ByteBuffer> playbackSettings) {
        // Created before the try so the caller gets an object even when parsing fails; if the
        // failure happens before setPlaybackSettings, the object carries no settings at all.
        final CompositePlaybackSettings compositePlaybackSettings = new CompositePlaybackSettings();
        try {
            final ImmutableMap.Builder<String, String> stringBuilder = ImmutableMap.builder();
            // Guava's Optional.get throws IllegalStateException when the value is absent, so a
            // response missing settingsId, caching, callback or the callback url ends in the catch
            // below.
            getCommonValuesV1(settingsId, caching, callback, stringBuilder);

            // An absent payload also throws IllegalStateException here, and a payload without a
            // base object throws JSONException.
            final JSONObject baseSettingsObject = extractBaseSettingsObject(playbackSettings.get());
            getBaseConfiguration(baseSettingsObject, stringBuilder);
            // build throws IllegalArgumentException on a duplicate key, which the catch below also
            // handles. For example, a base section "caching" holding "timeToLiveMillis" would
            // repeat caching_timeToLiveMillis.
            final ImmutableMap<String, String> defaultSettings = stringBuilder.build();
            compositePlaybackSettings.setPlaybackSettings(defaultSettings);

            // The cluster maps are built from the already-built default map, so each one starts
            // from the same values as the main settings.
            if (mIsContinuousOptimizationEnabled) {
                final ContinuousOptimizationConfigInterface continuousOptimizationConfig =
                        getContinuousOptimizationConfig(baseSettingsObject);
                compositePlaybackSettings.setContinuousOptimizationConfig(continuousOptimizationConfig);
                compositePlaybackSettings.setPlaybackSettingsMap(getClusterSpecificPlaybackSettings(
                        baseSettingsObject, defaultSettings, continuousOptimizationConfig));
            }
        } catch (final IllegalStateException | JSONException | IllegalArgumentException exception) {
            // Only these three exception types are caught; any other runtime exception propagates
            // to the caller.
            final String errorDetails = String.format(Locale.US, "Unable to transform settingsResponse to PlaybackSettings | error: %s", exception.getMessage());
            PlayerDLog.exceptionf(exception, errorDetails);
            reportSettingsError(errorDetails);
        }

        return compositePlaybackSettings;
    }

    private CompositePlaybackSettings transformV2(@Nonnull final Optional<String> settingsId,
                                                  @Nonnull final Optional<CachingV2> caching,
                                                  @Nonnull final Optional<CallbackV2> callback,
                                                  @Nonnull final Optional<ByteBuffer> playbackSettings) {
        final CompositePlaybackSettings compositePlaybackSettings = new CompositePlaybackSettings();
        try {
            final ImmutableMap.Builder<String, String> stringBuilder = ImmutableMap.builder();
            // Unlike V1, the V2 caching and callback values are copied as the strings the response
            // gives, under caching_timeToLive and callback_delay, with no fallback to zero.
            getCommonValuesV2(settingsId, caching, callback, stringBuilder);

            final JSONObject baseSettingsObject = extractBaseSettingsObject(playbackSettings.get());
            getBaseConfiguration(baseSettingsObject, stringBuilder);
            final ImmutableMap<String, String> defaultSettings = stringBuilder.build();
            compositePlaybackSettings.setPlaybackSettings(defaultSettings);

            // From here on the flow matches V1; only the common values differ.
            if (mIsContinuousOptimizationEnabled) {
                final ContinuousOptimizationConfigInterface continuousOptimizationConfig =
                        getContinuousOptimizationConfig(baseSettingsObject);
                compositePlaybackSettings.setContinuousOptimizationConfig(continuousOptimizationConfig);
                compositePlaybackSettings.setPlaybackSettingsMap(getClusterSpecificPlaybackSettings(
                        baseSettingsObject, defaultSettings, continuousOptimizationConfig));
            }
        } catch (final IllegalStateException | JSONException | IllegalArgumentException exception) {
            final String errorDetails = String.format(Locale.US, "Unable to transform settingsResponse to PlaybackSettings | error: %s", exception.getMessage());
            PlayerDLog.exceptionf(exception, errorDetails);
            reportSettingsError(errorDetails);
        }

        return compositePlaybackSettings;
    }

    /**
     * Get continuous optimization configuration in the base settings
     */
    @Nullable
    @VisibleForTesting
    ContinuousOptimizationConfigInterface getContinuousOptimizationConfig(@Nonnull final JSONObject baseSettings) {
        Preconditions.checkNotNull(baseSettings, "baseSettings");

        // Null means the section is not configured, which also makes
        // getClusterSpecificPlaybackSettings return null.
        if (!baseSettings.has(CONTINUOUS_OPTIMIZATION_KEY_NAME)) {
            return null;
        }

        try {
            // Converts the org.json object back to a JSON string so Jackson can bind it to
            // ContinuousOptimizationConfig.
            return JacksonCache.OBJECT_MAPPER.readValue(
                    baseSettings.getJSONObject(CONTINUOUS_OPTIMIZATION_KEY_NAME).toString(),
                    ContinuousOptimizationConfig.class);
        } catch (JsonProcessingException | JSONException e) {
            // A section that is present but unreadable falls back to the default config rather
            // than null, so the cluster maps can still be built.
            PlayerDLog.warnf("Failed to parse continuous optimization, use the "
                    + "default settings. Exception: %s", e);
            // use default settings when client failed to obtain continuous optimization config
            return ContinuousOptimizationConfig.Companion.getDefaultContinuousOptimizationConfig();
        }
    }

    /**
     * Get cluster-specific settings in the base settings
     */
    @Nullable
    @VisibleForTesting
    ClusterSpecificPlaybackSettingsMap getClusterSpecificPlaybackSettings(
            @Nonnull final JSONObject baseSettings, @Nonnull final Map<String, String> defaultSettings,
            @Nullable final ContinuousOptimizationConfigInterface continuousOptimizationConfig) {
        Preconditions.checkNotNull(baseSettings, "baseSettings");
        Preconditions.checkNotNull(defaultSettings, "defaultSettings");

        // Cluster labels come from the config's cluster model, so without a config there is
        // nothing to key the maps by.
        if (continuousOptimizationConfig == null) {
            return null;
        }

        if (!baseSettings.has(PLAYBACK_SETTINGS_MAP_KEY_NAME)) {
            return null;
        }

        final Map<String, Map<String, String>> clusterSettingsMap;
        try {
            // An empty or unparseable settings map yields null instead of a map of unchanged
            // defaults.
            clusterSettingsMap = getClusterSettings(
                    baseSettings.getJSONObject(PLAYBACK_SETTINGS_MAP_KEY_NAME));
            if (clusterSettingsMap.isEmpty()) {
                return null;
            }
        } catch (JSONException e) {
            PlayerDLog.warnf("Failed to parse playback settings map due to %s", e);
            return null;
        }

        final ImmutableMap.Builder<String, Map<String, String>> builder = ImmutableMap.builder();

        // Iterates the model's centroid labels, not the labels in the JSON, so every centroid gets
        // an entry and JSON clusters without a centroid are dropped. Example: with centroids A and
        // B, defaults {abr_x=1} and JSON {A:{abr:{x:"2"}}}, A gets {abr_x=2} and B gets {abr_x=1},
        // each plus the metadata keys.
        for (final String clusterLabel :
                continuousOptimizationConfig.getClusterModel().getCentroids().keySet()) {
            // Each cluster gets a fresh mutable copy, so one cluster's overrides never reach
            // another cluster or the defaults.
            final Map<String, String> updatedSettings = Maps.newHashMap(defaultSettings);

            if (clusterSettingsMap.containsKey(clusterLabel)) {
                // override default settings if override setting is not blocked by blocklist
                for (final Map.Entry<String, String> entry : clusterSettingsMap.get(clusterLabel).entrySet()) {
                    final String key = entry.getKey();
                    // Every key here was built as section_value, so it contains an underscore and
                    // the prefix is the section name; for example, with "abr" blocklisted, "abr_x"
                    // keeps its default.
                    final String category = key.substring(0, key.indexOf('_'));
                    if (mPlaybackSettingsOverrideBlocklist.contains(category)) {
                        continue;
                    }
                    updatedSettings.put(key, entry.getValue());
                }
            }

            // append metadata
            updatedSettings.put("metadata_clusterLabel", clusterLabel);
            // Metadata is written after the overrides, so these two keys replace any setting with
            // the same name; the mega-cluster label is the model's label-group entry for this
            // cluster.
            updatedSettings.put("metadata_megaClusterLabel",
                    continuousOptimizationConfig.getClusterModel().getClusterLabelGroups().get(clusterLabel));

            builder.put(clusterLabel, updatedSettings);
        }

        return new ClusterSpecificPlaybackSettingsMap(builder.build());
    }

    /**
     * Convert json object to nested Map<cluster_name, Map<attribute_name, attribute_value>>
     */
    private Map<String, Map<String, String>> getClusterSettings(
            @Nonnull final JSONObject playbackSettingsMapObject) throws JSONException {
        Preconditions.checkNotNull(playbackSettingsMapObject, "playbackSettingsMapObject");

        final ImmutableMap.Builder<String, Map<String, String>> clusterSettingsMapbuilder =
                ImmutableMap.builder();

        // Expects a two-level object mapping cluster label to section to value, so
        // {A:{abr:{x:"2"}}} becomes A -> {abr_x=2}; a cluster or section that is not an object
        // throws JSONException, which the caller turns into null.
        final Iterator<?> clusterLabelsIt = playbackSettingsMapObject.keys();
        while (clusterLabelsIt.hasNext()) {
            final String clusterLabel = clusterLabelsIt.next().toString();
            final JSONObject clusterSettingsObject =
                    playbackSettingsMapObject.getJSONObject(clusterLabel);

            final Iterator<?> keysIt = clusterSettingsObject.keys();
            // use builder to keep the order
            final ImmutableMap.Builder<String, String> clusterSettingsbuilder =
                    ImmutableMap.builder();
            while (keysIt.hasNext()) {
                final String keyName = keysIt.next().toString();
                final JSONObject keySection = clusterSettingsObject.getJSONObject(keyName);
                final Iterator<?> valuesIt = keySection.keys();
                while (valuesIt.hasNext()) {
                    final String valueName = valuesIt.next().toString();
                    final String value = keySection.getString(valueName);

                    final String generatedKeyName =
                            String.format(Locale.US, "%s_%s", keyName, valueName);
                    // A duplicate generated key makes build throw IllegalArgumentException, which
                    // skips the JSONException handler in the caller and reaches the catch in
                    // transformV1/V2. The result then keeps its default settings and config but
                    // has no cluster map.
                    clusterSettingsbuilder.put(generatedKeyName, value);
                }
            }
            clusterSettingsMapbuilder.put(clusterLabel, clusterSettingsbuilder.build());
        }
        return clusterSettingsMapbuilder.build();
    }

    private void getCommonValuesV1(@Nonnull final Optional<String> settingsId,
                                 @Nonnull final Optional<Caching> caching,
                                 @Nonnull final Optional<Callback> callback,
                                 @Nonnull final ImmutableMap.Builder<String, String> stringBuilder) {
        stringBuilder.put(SETTINGS_ID_KEY_NAME, settingsId.get());

        // An absent timeToLiveMillis or delayMillis is written as "0".
        stringBuilder.put(TIME_TO_LIVE_MILLIS_KEY_NAME_FULL, String.valueOf(caching.get().timeToLiveMillis.or(0L)));

        stringBuilder.put(DELAY_MILLIS_KEY_NAME_FULL, String.valueOf(callback.get().delayMillis.or(0L)));
        stringBuilder.put(URL_KEY_NAME_FULL, callback.get().url.get());
    }

    private void getCommonValuesV2(@Nonnull final Optional<String> settingsId,
                                   @Nonnull final Optional<CachingV2> caching,
                                   @Nonnull final Optional<CallbackV2> callback,
                                   @Nonnull final ImmutableMap.Builder<String, String> stringBuilder) {
        stringBuilder.put(SETTINGS_ID_KEY_NAME, settingsId.get());

        stringBuilder.put(TIME_TO_LIVE_KEY_NAME_FULL, caching.get().getTimeToLive());
        stringBuilder.put(DELAY_KEY_NAME_FULL, callback.get().getDelay());
        stringBuilder.put(URL_KEY_NAME_FULL, callback.get().getUrl());
    }

    private void getBaseConfiguration(
            @Nonnull final JSONObject baseSettingsObject,
            @Nonnull final ImmutableMap.Builder<String, String> stringBuilder)
                    throws JSONException, IllegalArgumentException {
        final Iterator<?> keysIt = baseSettingsObject.keys();
        while (keysIt.hasNext()) {
            final String keyName = keysIt.next().toString();
            // Every top-level member must be an object, including the two skipped sections,
            // because getJSONObject runs before the skip check; otherwise JSONException aborts the
            // transform.
            final JSONObject keySection = baseSettingsObject.getJSONObject(keyName);
            if (keyName.equals(PLAYBACK_SETTINGS_MAP_KEY_NAME)
                    || keyName.equals(CONTINUOUS_OPTIMIZATION_KEY_NAME)) {
                continue;
            }
            final Iterator<?> valuesIt = keySection.keys();
            while (valuesIt.hasNext()) {
                final String valueName = valuesIt.next().toString();
                final String value = keySection.getString(valueName);

                // Flattens, for example, {"abr":{"x":"2"}} to abr_x=2.
                final String generatedKeyName = String.format(Locale.US, "%s_%s", keyName, valueName);
                stringBuilder.put(generatedKeyName, value);
            }
        }
    }

    private void reportSettingsError(@Nonnull final String errorDetails) {
        Preconditions.checkNotNull(errorDetails, "errorMessage");

        // Every failure in this class is reported under the same error name, SettingsParseError.
        if (mPlaybackEventReporter != null) {
            mPlaybackEventReporter.reportError("SettingsParseError", errorDetails, null);
        }
    }

    @VisibleForTesting
    JSONObject extractBaseSettingsObject(@Nonnull final ByteBuffer playbackSettingsByteBuffer)
            throws JSONException {
        Preconditions.checkNotNull(playbackSettingsByteBuffer, "playbackSettingsByteBuffer");

        // Sized to copy only the bytes between the buffer's position and its limit.
        final byte[] jsonByteArray = new byte[playbackSettingsByteBuffer.remaining()];

        playbackSettingsByteBuffer.get(jsonByteArray);
        // Resets the position to zero so the same buffer can be read again, for example by a
        // second transform of the same response; a buffer whose position started above zero ends
        // at zero.
        playbackSettingsByteBuffer.rewind();
        final String playbackSettingsData = new String(jsonByteArray, StandardCharsets.UTF_8);

        // The bytes are decoded as UTF-8, and only the base member is returned.
        return new JSONObject(playbackSettingsData).getJSONObject(BASE_SETTINGS_KEY_NAME);
    }
}
