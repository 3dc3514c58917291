/*
 * Lists the TV platform settings to follow. Each constant pairs a settings key and the table it
 * lives in with the action that PlatformSettingsMapper runs once to start syncing it. The mapper
 * reads these values through the PlatformSetting getters.
 */
package com.amazon.avod.app;

import javax.annotation.Nonnull;

/**
 * Platform-level settings of the TV platform that the player follows.
 */
public enum FireTvPlatformSetting implements PlatformSetting {
    /**
     * The platform's video quality (0, 1, 2), mapped onto the streaming quality.
     */
    VIDEO_QUALITY("video_quality", PlatformSettingsMapper.KeyType.GLOBAL, new VideoQualityInitializeAction());

    /**
     * These are fixed at construction; the mapper passes the key and table back into the action's
     * initialize call.
     */
    private final String mKey;
    private final PlatformSettingsMapper.KeyType mKeyType;
    private final PlatformSettingInitializeAction mInitializeAction;

    FireTvPlatformSetting(@Nonnull final String key,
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
