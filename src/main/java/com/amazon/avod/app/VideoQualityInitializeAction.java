/*
 * Registers a syncer for the platform video quality key. Each update is parsed as an integer and
 * looked up in a fixed table (0 to GOOD, 1 to BETTER, 2 to BEST), and the result is stored as the
 * playback config's streaming quality. A null value stores BEST directly. A value that does not
 * parse or has no table entry leaves the config unchanged and triggers a weak failure instead.
 */
package com.amazon.avod.app;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.settings.StreamingConnectionSetting;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Maps the platform-level video quality setting values into our
 * StreamingConnectionSetting values. Then updates the corresponding player config.
 */
class VideoQualityInitializeAction extends PlatformSettingInitializeAction {
    /**
     * Platform-level video quality values and the StreamingConnectionSetting each one maps to.
     */
    private final ImmutableMap<Integer, StreamingConnectionSetting> PLATFORM_VIDEO_QUALITY_MAPPING =
            ImmutableMap.of(0, StreamingConnectionSetting.GOOD,
                            1, StreamingConnectionSetting.BETTER,
                            2, StreamingConnectionSetting.BEST);

    @Override
    protected void runInitialize(@Nonnull final SettingsSyncModule settingsModule,
                                 @Nonnull final String key,
                                 @Nonnull final PlatformSettingsMapper.KeyType keyType) {
        settingsModule.createSyncer(key, keyType, new SettingsSyncModule.OnSettingUpdatedListener() {
            @Override
            public void onSettingUpdated(@Nullable final String value) {
                // Without a platform value, fall back to the best streaming quality.
                if (value == null) {
                    PlayerDLog.logf("Platform-level video quality setting is not available on this OS version, defaulting to %s quality", StreamingConnectionSetting.BEST);
                    PlaybackConfig.getInstance().setStreamingQuality(StreamingConnectionSetting.BEST);
                    return;
                }
                // The mapping only runs when parsing gives a present Optional; otherwise the
                // setting stays absent.
                final Optional<Integer> platformVideoQualityValue = SettingsSyncModule.valueAsInteger(value);
                Optional<StreamingConnectionSetting> aivVideoQualitySetting = Optional.absent();
                if (platformVideoQualityValue.isPresent()) {
                    // fromNullable turns a missing map key into absent rather than null. For
                    // example, "3" parses to 3, which has no entry, so the lookup yields absent.
                    aivVideoQualitySetting = Optional.fromNullable(PLATFORM_VIDEO_QUALITY_MAPPING.get(platformVideoQualityValue.get()));
                }
                // Both Optionals are logged as they are, so absent results show up in the log too.
                PlayerDLog.logf("Mapping platform-level video quality setting %s to %s", platformVideoQualityValue, aivVideoQualitySetting);
                if (aivVideoQualitySetting.isPresent()) {
                    PlaybackConfig.getInstance().setStreamingQuality(aivVideoQualitySetting.get());
                } else {
                    // The streaming quality keeps its previous value in this branch. For example,
                    // "5" or a non-numeric string ends up here.
                    Preconditions2.failWeakly("Received unexpected video quality from platform-level setting: %s", value);
                }
            }
        });
    }
}
