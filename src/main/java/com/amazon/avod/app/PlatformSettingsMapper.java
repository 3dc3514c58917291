/*
 * Holds the single process-wide mapper that starts following platform settings. Its synchronized
 * initialize builds one SettingsSyncModule from the context's ContentResolver. It then hands each
 * listed setting's key and table to that setting's initialize action, in list order. A flag makes
 * every call after the first successful one a logged no-op.
 */
package com.amazon.avod.app;

import android.content.Context;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Maps platform-level settings onto the player's own settings: on initialization each given setting's action starts
 * following the platform value. Initialized once; later calls are ignored.
 */
public class PlatformSettingsMapper {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final PlatformSettingsMapper INSTANCE = new PlatformSettingsMapper();

    /**
     * The Android settings table a platform setting lives in.
     */
    public enum KeyType {
        GLOBAL,
        SECURE,
        SYSTEM
    }

    /**
     * Read and written only inside the synchronized initialize. It is set only after every action
     * has run, so if an action throws, a later call runs every action again.
     */
    private boolean mIsInitialized;

    PlatformSettingsMapper() {
    }

    @Nonnull
    public static PlatformSettingsMapper getInstance() {
        return INSTANCE;
    }

    /**
     * @param platformSettings the settings to follow; each must be a {@link PlatformSetting}
     */
    public synchronized void initialize(@Nonnull final Context context, @Nonnull final ImmutableList<?> platformSettings) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(platformSettings, "platformSettings");
        if (mIsInitialized) {
            PlayerDLog.warnf("PlatformSettingsMapper already initialized");
            return;
        }
        // A single SettingsSyncModule, and so a single main-looper Handler, is shared by all the
        // settings' actions.
        final SettingsSyncModule settingsSyncModule = new SettingsSyncModule(context.getContentResolver());
        for (final Object entry : platformSettings) {
            // The list is untyped, so a non-PlatformSetting entry throws ClassCastException here,
            // after the actions of earlier entries have already run.
            final PlatformSetting setting = (PlatformSetting) entry;
            PlayerDLog.logf("Following platform setting %s (%s)", setting.getKey(), setting.getKeyType());
            setting.getInitializeAction().initialize(settingsSyncModule, setting.getKey(), setting.getKeyType());
        }
        mIsInitialized = true;
    }
}
