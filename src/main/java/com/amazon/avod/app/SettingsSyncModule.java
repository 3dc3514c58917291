/*
 * Keeps player settings in step with Android platform settings. createSyncer reads a key from the
 * Global, Secure or System table, as chosen by its KeyType. It passes that value to the listener
 * right away, then registers a ContentObserver on the key's URI that reads the value again on each
 * change. Reading the value and building the URI share the same KeyType-to-table mapping, so the
 * value that is watched is the value that is read. The static helpers turn the raw string values
 * into a boolean or an integer.
 */
package com.amazon.avod.app;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps player settings in sync with platform-level settings: a syncer reads the platform value of a key from the
 * Android settings table its {@link PlatformSettingsMapper.KeyType} names, hands it to its listener at once, and
 * again each time the platform value changes.
 */
public class SettingsSyncModule {
    private final ContentResolver mContentResolver;
    /**
     * The Handler that the observers deliver changes on; with the public constructor this is the
     * main looper, so change callbacks reach listeners on the main thread.
     */
    private final Handler mHandler;

    /**
     * Called with the platform value of a setting (null when the platform has no such setting).
     */
    public interface OnSettingUpdatedListener {
        void onSettingUpdated(@Nullable String value);
    }

    public SettingsSyncModule(@Nonnull final ContentResolver contentResolver) {
        this(contentResolver, new Handler(Looper.getMainLooper()));
    }

    /**
     * Package-private so the Handler can be supplied instead of the main-looper one.
     */
    SettingsSyncModule(@Nonnull final ContentResolver contentResolver, @Nonnull final Handler handler) {
        mContentResolver = Preconditions.checkNotNull(contentResolver, "contentResolver");
        mHandler = Preconditions.checkNotNull(handler, "handler");
    }

    /**
     * Delivers the current platform value of the key to the listener, then every change of it.
     */
    public void createSyncer(@Nonnull final String key,
                             @Nonnull final PlatformSettingsMapper.KeyType keyType,
                             @Nonnull final OnSettingUpdatedListener listener) {
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(keyType, "keyType");
        Preconditions.checkNotNull(listener, "listener");

        // The first call happens synchronously on the caller's thread, before the observer is
        // registered; later calls come on mHandler's thread.
        listener.onSettingUpdated(readValue(key, keyType));
        final Uri uri = getUri(key, keyType);
        // With notifyForDescendants set to false, only this key's own URI triggers the observer;
        // the observer is not kept anywhere, and nothing in this class unregisters it.
        mContentResolver.registerContentObserver(uri, false, new ContentObserver(mHandler) {
            @Override
            public void onChange(final boolean selfChange) {
                // Reads the table again instead of relying on the change notice, so the listener
                // always gets the current value, including when selfChange is true.
                listener.onSettingUpdated(readValue(key, keyType));
            }
        });
    }

    @Nullable
    private String readValue(@Nonnull final String key, @Nonnull final PlatformSettingsMapper.KeyType keyType) {
        try {
            // Any KeyType that no case matches falls through to the System table, matching the URI
            // that getUri gives for it.
            switch (keyType) {
                case GLOBAL:
                    return Settings.Global.getString(mContentResolver, key);
                case SECURE:
                    return Settings.Secure.getString(mContentResolver, key);
                case SYSTEM:
                default:
                    return Settings.System.getString(mContentResolver, key);
            }
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Unable to read platform setting %s (%s)", key, keyType);
            return null;
        }
    }

    @Nonnull
    private static Uri getUri(@Nonnull final String key, @Nonnull final PlatformSettingsMapper.KeyType keyType) {
        switch (keyType) {
            case GLOBAL:
                return Settings.Global.getUriFor(key);
            case SECURE:
                return Settings.Secure.getUriFor(key);
            case SYSTEM:
            default:
                return Settings.System.getUriFor(key);
        }
    }

    /**
     * @return the value as a boolean ("1"/"true" or "0"/"false"), or the default for null or anything else
     */
    public static boolean valueAsBoolean(@Nullable final String value, final boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        final String trimmed = value.trim();
        if ("1".equals(trimmed) || "true".equalsIgnoreCase(trimmed)) {
            return true;
        }
        if ("0".equals(trimmed) || "false".equalsIgnoreCase(trimmed)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return the value as an integer, absent for null or a value that is no integer
     */
    @Nonnull
    public static Optional<Integer> valueAsInteger(@Nullable final String value) {
        // Trims the value and then parses it: " 42 " gives 42, while "4.2", "" and "3000000000"
        // (which overflows int) all throw NumberFormatException inside parseInt and end up absent.
        if (value == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Integer.parseInt(value.trim()));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }
}
