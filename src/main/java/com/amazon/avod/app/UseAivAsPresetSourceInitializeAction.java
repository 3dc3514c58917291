/*
 * Registers a syncer for one platform setting key. Its listener turns each reported value into a
 * boolean and saves the matching subtitle preset source into the shared subtitle config.
 */
package com.amazon.avod.app;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Applies the user preference for using AIV as the subtitle preset source. Listens for changes
 * to the platform-synced setting, and updates the corresponding config.
 */
class UseAivAsPresetSourceInitializeAction extends PlatformSettingInitializeAction {
    @Override
    protected void runInitialize(@Nonnull final SettingsSyncModule settingsModule,
                                 @Nonnull final String key,
                                 @Nonnull final PlatformSettingsMapper.KeyType keyType) {
        settingsModule.createSyncer(key, keyType, new SettingsSyncModule.OnSettingUpdatedListener() {
            @Override
            public void onSettingUpdated(@Nullable final String value) {
                // True is passed to valueAsBoolean as the fallback. A true result selects the AIV
                // service as the preset source and false selects the device.
                final boolean useAiv = SettingsSyncModule.valueAsBoolean(value, true);
                // The current preferences are read, changed in place and then handed back through
                // setSubtitlePreferences, so the config is updated with the new preset source.
                final SubtitlePreferences subtitlePreferences = SubtitleConfig.getInstance().getSubtitlePreferences();
                subtitlePreferences.setPresetSource(useAiv ? SubtitlePresetSource.AIV_SERVICE : SubtitlePresetSource.DEVICE);
                SubtitleConfig.getInstance().setSubtitlePreferences(subtitlePreferences);
            }
        });
    }
}
