/*
 * Base class for what a platform setting does when the mapper initializes. The mapper calls
 * initialize, which checks its arguments and then delegates to the subclass's runInitialize.
 */
package com.amazon.avod.app;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * What a platform setting does when the {@link PlatformSettingsMapper} is initialized: usually it creates a syncer
 * that maps the platform value onto the matching player config.
 */
abstract class PlatformSettingInitializeAction {
    /**
     * Declared final, so the null checks always run before any subclass code; each check throws
     * NullPointerException on null, and runInitialize therefore only ever receives non-null
     * arguments.
     */
    final void initialize(@Nonnull final SettingsSyncModule settingsModule,
                          @Nonnull final String key,
                          @Nonnull final PlatformSettingsMapper.KeyType keyType) {
        runInitialize(Preconditions.checkNotNull(settingsModule, "settingsModule"),
                Preconditions.checkNotNull(key, "key"),
                Preconditions.checkNotNull(keyType, "keyType"));
    }

    protected abstract void runInitialize(@Nonnull SettingsSyncModule settingsModule,
                                          @Nonnull String key,
                                          @Nonnull PlatformSettingsMapper.KeyType keyType);
}
