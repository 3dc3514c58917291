/*
 * Layers a second SharedPreferences store of local overrides on top of the server config store.
 * getStringConfig looks in the override store first. The inherited int, float, long and boolean
 * getters all call getStringConfig virtually, so they also see the overrides. Every setter writes
 * a typed value into the override store and commits it; the server store is never written. getAll
 * merges both stores, and an override wins on a shared key. Exceptions from reads and writes are
 * reported through handleReadException and then swallowed.
 */
package amazon.android.config.internal;

import android.content.SharedPreferences;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * In order to override server config values, we override all set methods and save the values
 * to a separate override preferences store, which is consulted before the server values.
 */
public final class OverrideServerConfigEditor extends ServerConfigEditor {
    /**
     * Wrapped by Suppliers.memoize, so the override store is obtained once and reused by every
     * read and write.
     */
    private final Supplier<SharedPreferences> mConfigOverridePrefSupplier;

    public OverrideServerConfigEditor(@Nonnull final Supplier<SharedPreferences> serverSharedPrefSupplier,
                                      @Nonnull final Supplier<SharedPreferences> configOverridePrefSupplier) {
        // The superclass memoizes the server store supplier in the same way.
        super(serverSharedPrefSupplier);

        // We are memoizing the supplier so that there is only one result.
        mConfigOverridePrefSupplier = Suppliers.memoize(configOverridePrefSupplier);
    }

    /**
     * First checks to see if there is a stored override value for this key. If not, returns the
     * default server config value for the string.
     */
    @Override
    public String getStringConfig(final String key, final String defaultValue) {
        try {
            // Reading through getAll rather than getString avoids a type mismatch. For example,
            // setIntConfig("k", 5) stores Integer 5, String.valueOf turns it into "5", and the
            // inherited getIntConfig parses that back to 5.
            if (mConfigOverridePrefSupplier.get().contains(key)) {
                final Object overrideValue = mConfigOverridePrefSupplier.get().getAll().get(key);
                // A key whose stored value is null yields the caller's default, not the server
                // value.
                return overrideValue == null ? defaultValue : String.valueOf(overrideValue);
            }
        } catch (final Exception e) {
            // After a failed override read, control falls through to the server value below.
            handleReadException(e, key, defaultValue);
        }
        return super.getStringConfig(key, defaultValue);
    }

    @Override
    public void setStringConfig(@Nonnull final String key, @Nonnull final String configValue) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(configValue);

        try {
            // Every override is logged at error level with its key and value.
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            // commit writes synchronously, so the override is visible to the very next read.
            mConfigOverridePrefSupplier.get().edit().putString(key, configValue).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setBooleanConfig(@Nonnull final String key, @Nonnull final String configValue) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(configValue);

        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            // parseBoolean never throws; any text other than "true" (in any case) is stored as
            // false.
            mConfigOverridePrefSupplier.get().edit().putBoolean(key, Boolean.parseBoolean(configValue)).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setBooleanConfig(@Nonnull final String key, final boolean configValue) {
        Preconditions.checkNotNull(key);

        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            mConfigOverridePrefSupplier.get().edit().putBoolean(key, configValue).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setIntConfig(@Nonnull final String key, final int configValue) {
        Preconditions.checkNotNull(key);

        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            mConfigOverridePrefSupplier.get().edit().putInt(key, configValue).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setIntConfig(@Nonnull final String key, @Nonnull final String configValue) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(configValue);
        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            // A non-numeric string makes parseInt throw; that exception is caught below, logged
            // through handleReadException, and nothing is stored.
            mConfigOverridePrefSupplier.get().edit().putInt(key, Integer.parseInt(configValue)).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setFloatConfig(@Nonnull final String key, final float configValue) {
        Preconditions.checkNotNull(key);
        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            mConfigOverridePrefSupplier.get().edit().putFloat(key, configValue).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setFloatConfig(@Nonnull final String key, @Nonnull final String configValue) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(configValue);
        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            // As with the int setter, a string that is not a float is logged and leaves the store
            // unchanged.
            mConfigOverridePrefSupplier.get().edit().putFloat(key, Float.parseFloat(configValue)).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setLongConfig(@Nonnull final String key, final long configValue) {
        Preconditions.checkNotNull(key);
        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            mConfigOverridePrefSupplier.get().edit().putLong(key, configValue).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public void setLongConfig(@Nonnull final String key, @Nonnull final String configValue) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(configValue);
        try {
            DLog.errorf("OverrideServerConfig adding override for key=%s, value=%s", key, configValue);
            // A string that is not a long, or one out of the long range, is logged and nothing is
            // written.
            mConfigOverridePrefSupplier.get().edit().putLong(key, Long.parseLong(configValue)).commit();
        } catch (final Exception e) {
            handleReadException(e, key, configValue);
        }
    }

    @Override
    public Map<String, Object> getAll() {
        final Map<String, Object> sharedPreferences = super.getAll();
        // Override entries replace server entries that have the same key. Override values keep
        // their stored types, such as Integer or Boolean.
        sharedPreferences.putAll(mConfigOverridePrefSupplier.get().getAll());
        return sharedPreferences;
    }
}
