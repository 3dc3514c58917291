/*
 * Lists the accessibility platform settings to follow. Each constant fixes a settings key, the
 * table that key is read from, and the action that PlatformSettingsMapper runs once during
 * initialization. All of these are exposed through the PlatformSetting getters, which the mapper
 * uses to start syncing.
 */
package com.amazon.avod.app;

import javax.annotation.Nonnull;

/**
 * Accessibility settings of the platform that the player follows.
 */
public enum FOSPlatformAccessibilitySetting implements PlatformSetting {
    /**
     * Whether the subtitle presets come from the service (true) or from the device's caption settings (false).
     */
    USE_AIV_AS_PRESET_SOURCE("accessibility_captioning_use_app_presets", PlatformSettingsMapper.KeyType.SECURE,
            new UseAivAsPresetSourceInitializeAction());

    /**
     * Set once per constant in the constructor and never changed, so every initialization sees the
     * same key, table and action.
     */
    private final String mKey;
    private final PlatformSettingsMapper.KeyType mKeyType;
    private final PlatformSettingInitializeAction mInitializeAction;

    FOSPlatformAccessibilitySetting(@Nonnull final String key,
                                    @Nonnull final PlatformSettingsMapper.KeyType keyType,
                                    @Nonnull final PlatformSettingInitializeAction initializeAction) {
        mKey = key;
        mKeyType = keyType;
        mInitializeAction = initializeAction;
    }

    @Nonnull
    @Override
    public String getKey() {
        return mKey;
    }

    @Nonnull
    @Override
    public PlatformSettingsMapper.KeyType getKeyType() {
        return mKeyType;
    }

    @Nonnull
    @Override
    public PlatformSettingInitializeAction getInitializeAction() {
        return mInitializeAction;
    }
}
