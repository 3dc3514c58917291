/*
 * Keeps the heuristics settings in one preferences-backed editor and debug overrides in a second
 * editor, and assembles HeuristicsConfig objects from them. getDefaultHeuristicsConfig builds
 * every sub-config from the stored map alone. createMergedHeuristicsConfig also hands each
 * sub-config the debug map and the caller's partial overrides. Both methods log a map as a QA
 * event before building the config. reload replaces the stored settings wholesale and stamps them
 * with the current time, which getTimeToLiveMillis later uses to compute how long they remain
 * valid. The settings ID, profile ID and treatment name fall back to fixed placeholder strings
 * when their keys are absent.
 */
package com.amazon.avod.dash.config.miyagi;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import android.content.SharedPreferences;

import com.amazon.avod.content.config.ClassifierConfig;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.dash.quality.heuristic.mpc.FixedMPCHeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcHeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.FixedHeuristicsOrchestratorConfig;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfig;
import com.amazon.avod.content.dash.quality.heuristic.shortbuffer.G2S2NativeShortBufferHeuristicsConfig;
import com.amazon.avod.content.urlvending.QoeConfig;
import com.amazon.avod.dash.config.bola.BolaConfig;
import com.amazon.avod.dash.config.g2s2.G2S2CVBRSupportConfig;
import com.amazon.avod.dash.config.g2s2.G2S2DownloadConfig;
import com.amazon.avod.dash.config.g2s2.G2S2GraphConfigVOD;
import com.amazon.avod.dash.config.g2s2.G2S2ThroughputBitrateSelectorConfig;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Implements the store contract over two ConfigEditor instances. getInstance shares one instance,
 * but both constructors remain callable, so separate instances with their own editors can also
 * exist.
 */
public class SharedPreferencesHeuristicsConfigStore implements HeuristicsConfigStore {

    /**
     * Empty map passed in place of both the debug map and the partial-override map when building
     * the default config.
     */
    private static final ImmutableMap<String, String> NO_VALUE = ImmutableMap.<String, String>builder().build();

    /**
     * Editor over the stored heuristics settings. reload clears and rewrites its preferences, and
     * both config builders read from it.
     */
    private final ConfigEditor mConfigEditor;
    /**
     * Editor over the debug overrides. It is only read, and only by createMergedHeuristicsConfig.
     */
    private final ConfigEditor mOverridesConfigEditor;

    /**
     * Holder-class idiom: INSTANCE is created when getInstance first touches this class. JVM class
     * initialization ensures it is built only once, even across threads.
     */
    private static class SingletonHolder {
        private static final SharedPreferencesHeuristicsConfigStore INSTANCE = new SharedPreferencesHeuristicsConfigStore();
    }

    public static SharedPreferencesHeuristicsConfigStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Binds to the registry's playback-heuristics and debug-overrides editors. The package-private
     * constructor accepts any pair of editors instead.
     */
    public SharedPreferencesHeuristicsConfigStore() {
        this(ConfigRegistry.getInstance().getConfigEditor(ConfigType.PLAYBACK_HEURISTICS),
             ConfigRegistry.getInstance().getConfigEditor(ConfigType.DEBUG_OVERRIDES));
    }

    SharedPreferencesHeuristicsConfigStore(@Nonnull final ConfigEditor configEditor,
                                           @Nonnull final ConfigEditor overridesConfigEditor) {
        mConfigEditor = Preconditions.checkNotNull(configEditor, "configEditor");
        mOverridesConfigEditor = Preconditions.checkNotNull(overridesConfigEditor, "overridesConfigEditor");
    }

    @Nonnull
    @Override
    public HeuristicsConfig getDefaultHeuristicsConfig() {
        // Values come back as Objects, and convertMap turns each into its toString form, so every
        // sub-config receives strings. A storedTime long written by reload would appear here as
        // its decimal string.
        final Map<String, String> activeConfigMap = convertMap(mConfigEditor.getAll());

        // Sends the exact map the default config is built from, as JSON, under the NOTE metric.
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_HEURISTICS_SETTINGS_DETAILS)
             .addMetric(PlaybackQAMetric.NOTE, new JSONObject(activeConfigMap))
             .send();

        // Every sub-config gets empty debug and partial maps, so only stored values and each
        // sub-config's own fallback config can apply. The last three arguments are also read from
        // the stored map alone.
        return new HeuristicsConfig(
            new FixedGraphConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                 G2S2GraphConfigVOD.getInstance()),
            new FixedDownloadConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                    G2S2DownloadConfig.getInstance()),
            new FixedCVBRSupportConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                       G2S2CVBRSupportConfig.getInstance()),
            new FixedThroughputBitrateSelectorConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                                     G2S2ThroughputBitrateSelectorConfig.getInstance()),
            new OverridableHeuristicsPlaybackConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                                    SmoothStreamingPlaybackConfig.INSTANCE,
                                                    LiveStreamingPlaybackConfig.getInstance(),
                                                    SmoothStreamingHeuristicConfig.getInstance(new DeviceConfiguration()),
                                                    ClassifierConfig.INSTANCE),
            new FixedNativeShortBufferHeuristicsConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                                       G2S2NativeShortBufferHeuristicsConfig.getInstance()),
            new FixedQoeConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                               QoeConfig.INSTANCE),
            new FixedBolaConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                BolaConfig.INSTANCE),
            new FixedMPCHeuristicsConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                         MpcHeuristicsConfig.INSTANCE),
            new FixedHeuristicsOrchestratorConfig(NO_VALUE, NO_VALUE, activeConfigMap,
                                                  HeuristicsOrchestratorConfig.INSTANCE),
            getHeuristicsSettingsId(activeConfigMap),
            getHeuristicsProfileId(activeConfigMap),
            getTreatmentName(activeConfigMap)
        );
    }

    @Nonnull
    @Override
    public HeuristicsConfig createMergedHeuristicsConfig(@Nonnull final Map<String, String> partialConfigOverrides) {
        Preconditions.checkNotNull(partialConfigOverrides, "partialConfig");
        final Map<String, String> activeConfigMap = convertMap(mConfigEditor.getAll());
        final Map<String, String> debugConfigMap = convertMap(mOverridesConfigEditor.getAll());
        // Capacity is sized from the stored and partial maps only. Debug entries are added on top
        // of that.
        final Map<String, String> combinedOverridesMap = Maps.newHashMapWithExpectedSize(activeConfigMap.size() + partialConfigOverrides.size());
        // Later putAll calls replace earlier keys, so debug beats partial, which beats stored. For
        // example, a key stored as 1, overridden to 2 and set to 3 in debug is logged as 3. This
        // combined map is used only for the log below.
        combinedOverridesMap.putAll(activeConfigMap);
        combinedOverridesMap.putAll(partialConfigOverrides);
        combinedOverridesMap.putAll(debugConfigMap);

        QALog.newQALog(PlaybackQAEvent.PLAYBACK_HEURISTICS_SETTINGS_DETAILS)
             .addMetric(PlaybackQAMetric.NOTE, new JSONObject(combinedOverridesMap))
             .send();

        // Each sub-config receives the debug, partial and stored maps in that order. This matches
        // the overrideValues, fixedOverriddenValues and defaultValues parameters of
        // OverridableHeuristicsPlaybackConfig. The three ID arguments at the end ignore the debug
        // map.
        return new HeuristicsConfig(
            new FixedGraphConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                 G2S2GraphConfigVOD.getInstance()),
            new FixedDownloadConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                    G2S2DownloadConfig.getInstance()),
            new FixedCVBRSupportConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                       G2S2CVBRSupportConfig.getInstance()),
            new FixedThroughputBitrateSelectorConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                                     G2S2ThroughputBitrateSelectorConfig.getInstance()),
            new OverridableHeuristicsPlaybackConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                                    SmoothStreamingPlaybackConfig.INSTANCE,
                                                    LiveStreamingPlaybackConfig.getInstance(),
                                                    SmoothStreamingHeuristicConfig.getInstance(new DeviceConfiguration()),
                                                    ClassifierConfig.INSTANCE),
            new FixedNativeShortBufferHeuristicsConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                                       G2S2NativeShortBufferHeuristicsConfig.getInstance()),
            new FixedQoeConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                               QoeConfig.INSTANCE),
            new FixedBolaConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                BolaConfig.INSTANCE),
            new FixedMPCHeuristicsConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                         MpcHeuristicsConfig.INSTANCE),
            new FixedHeuristicsOrchestratorConfig(debugConfigMap, partialConfigOverrides, activeConfigMap,
                                                  HeuristicsOrchestratorConfig.INSTANCE),
            getHeuristicsSettingsIdForMergedConfig(partialConfigOverrides, activeConfigMap),
                    getHeuristicsProfileIdForMergedConfig(partialConfigOverrides, activeConfigMap),
                    getTreatmentNameForMergedConfig(partialConfigOverrides, activeConfigMap)
        );
    }

    /**
     * Clears every stored key before writing, so keys missing from configMap disappear instead of
     * keeping their old values. The debug overrides editor is untouched.
     */
    @Override
    public void reload(final Map<String, String> configMap) {
        final SharedPreferences.Editor editor = mConfigEditor.getSharedPreferences().edit();
        editor.clear();
        for (final Map.Entry<String, String> entry : configMap.entrySet()) {
            // Each value is written as a string, regardless of what the key will later be read as.
            editor.putString(entry.getKey(), entry.getValue());
        }
        // Written after the loop, so it replaces any storedTime entry that configMap itself
        // carried. getTimeToLiveMillis measures elapsed time from this stamp.
        editor.putLong("storedTime", System.currentTimeMillis());
        // commit writes synchronously, so the new values are persisted before the log line below
        // runs.
        editor.commit();
        PlayerDLog.logf("Updated default heuristics configuration");
    }

    @Override
    public long getTimeToLiveMillis() {
        // Returns -1 when either the TTL setting or the storage stamp is missing, after logging a
        // warning. Otherwise the result is remaining time = stored + ttl - now. For example,
        // stored at 1,000,000, a ttl of 60,000 and now at 1,030,000 give 30,000 ms. The result
        // goes negative once the TTL has passed.
        final long configTimetoLiveMillis = mConfigEditor.getLongConfig("caching_timeToLiveMillis", -1L);
        final long storedTimeMillis = mConfigEditor.getSharedPreferences().getLong("storedTime", -1L);
        if (configTimetoLiveMillis == -1L || storedTimeMillis == -1L) {
            PlayerDLog.warnf("Bad time value. timeToLiveMillis when storing: %s ms. storedTimeMillis: %s ms.",
                    configTimetoLiveMillis, storedTimeMillis);
            return -1;
        } else {
            return storedTimeMillis - System.currentTimeMillis() + configTimetoLiveMillis;
        }
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getHeuristicsSettingsIdForMergedConfig(@Nonnull final Map<String, String> partialConfigOverrides,
                                                               @Nonnull final Map<String, String> activeConfigMap) {
        @Nullable final String heuristicsSettingsId;

        // The branch depends on key presence, not on a null value, so a partial map holding
        // settingsId mapped to null yields the placeholder even if the stored map has an ID. The
        // stored map is consulted only when the key is absent from the partial map.
        if (Preconditions.checkNotNull(partialConfigOverrides, "partialConfigOverrides").containsKey("settingsId")) {
            heuristicsSettingsId = partialConfigOverrides.get("settingsId");
        } else {
            heuristicsSettingsId = Preconditions.checkNotNull(activeConfigMap, "appLoadValues").get("settingsId");
        }

        return heuristicsSettingsId == null ? "HeuristicsSettingsIdNotFound" : heuristicsSettingsId;
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getHeuristicsProfileIdForMergedConfig(@Nonnull final Map<String, String> partialConfigOverrides,
                                                              @Nonnull final Map<String, String> activeConfigMap) {
        @Nullable final String heuristicsProfileId;

        // Same key-presence rule as the settings ID, applied to the heuristic profile ID.
        if (Preconditions.checkNotNull(partialConfigOverrides, "partialConfigOverrides").containsKey("metadata_heuristicProfileId")) {
            heuristicsProfileId = partialConfigOverrides.get("metadata_heuristicProfileId");
        } else {
            heuristicsProfileId = Preconditions.checkNotNull(activeConfigMap, "appLoadValues").get("metadata_heuristicProfileId");
        }

        return heuristicsProfileId == null ? "HeuristicsProfileNotFound" : heuristicsProfileId;
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getTreatmentNameForMergedConfig(@Nonnull final Map<String, String> partialConfigOverrides,
                                                        @Nonnull final Map<String, String> activeConfigMap) {
        @Nullable final String treatmentName;

        // Same key-presence rule, applied to the treatment name. The debug map is never consulted
        // for these three values.
        if (Preconditions.checkNotNull(partialConfigOverrides, "partialConfigOverrides").containsKey("metadata_treatmentName")) {
            treatmentName = partialConfigOverrides.get("metadata_treatmentName");
        } else {
            treatmentName = Preconditions.checkNotNull(activeConfigMap, "appLoadValues").get("metadata_treatmentName");
        }

        return treatmentName == null ? "HeuristicsTreatmentNotFound" : treatmentName;
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getHeuristicsSettingsId(@Nonnull final Map<String, String> activeConfigMap) {
        // Used for the default config: reads only the stored map and substitutes the placeholder
        // when the key is missing.
        final String heuristicsSettingsId = activeConfigMap.get("settingsId");
        return heuristicsSettingsId == null ? "HeuristicsSettingsIdNotFound" : heuristicsSettingsId;
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getHeuristicsProfileId(@Nonnull final Map<String, String> activeConfigMap) {
        // Stored-map-only counterpart of the merged profile lookup, with the same placeholder.
        final String heuristicsProfileId = activeConfigMap.get("metadata_heuristicProfileId");
        return heuristicsProfileId == null ? "HeuristicsProfileNotFound" : heuristicsProfileId;
    }

    @Nonnull
    @VisibleForTesting
    /* package*/ String getTreatmentName(@Nonnull final Map<String, String> activeConfigMap) {
        // Stored-map-only counterpart of the merged treatment lookup. A missing key yields the
        // placeholder.
        final String treatmentName = activeConfigMap.get("metadata_treatmentName");
        return treatmentName == null ? "HeuristicsTreatmentNotFound" : treatmentName;
    }

    private static Map<String, String> convertMap(final Map<String, Object> value)
    {
        // An empty source yields an empty map. Each value is converted with toString, so the
        // source must contain no null values.
        final Map<String, String> map = Maps.newHashMapWithExpectedSize(value.size());
        for (final Map.Entry<String, Object> entry : value.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }
}
