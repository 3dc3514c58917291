/*
 * The contract PlatformSettingsMapper reads: the key and table locate the platform value, and the
 * action starts following it.
 */
package com.amazon.avod.app;

import javax.annotation.Nonnull;

/**
 * A platform-level setting that the player follows: its key, the settings table it lives in, and the action that
 * starts following it.
 */
interface PlatformSetting {
    @Nonnull
    String getKey();

    @Nonnull
    PlatformSettingsMapper.KeyType getKeyType();

    @Nonnull
    PlatformSettingInitializeAction getInitializeAction();
}
