/*
 * Implements ConfigEditor over one SharedPreferences instance fetched lazily from a memoized
 * supplier. Typed getters read the key with a default; if the read throws, they log the error and
 * return the default. Only the first read through the store is profiled, under a trace named after
 * mName, since that read may wait for the file to load. The string setters parse text into the
 * typed value and hand it to the typed setter, which writes with apply; a parse failure is logged
 * and nothing is written.
 */
package amazon.android.config.internal;

import static com.amazon.avod.perf.Profiler.TraceLevel.INFO;

import amazon.android.config.ConfigEditor;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A default {@link ConfigEditor} that modifies values stored in shared preferences.
 */
public final class DefaultConfigEditor implements ConfigEditor {

    /**
     * Set in each read's finally block, even when the read threw, and volatile so a write on one
     * thread is seen on others; once true, reads skip the profiler trace.
     */
    volatile boolean mFirstReadComplete = false;

    private final Supplier<SharedPreferences> mSharedPreferences;

    private final String mName;

    public DefaultConfigEditor(@Nonnull final Supplier<SharedPreferences> sharedPreferencesSupplier,
                               @Nonnull final String name) {
        // Memoized so the supplier runs once, on the first read or write, not in this constructor.
        mSharedPreferences = Suppliers.memoize(sharedPreferencesSupplier);
        mName = Preconditions.checkNotNull(name, "name");
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences.get();
    }

    @Override
    public int getIntConfig(@Nonnull final String configKey, final int defaultValue) {
        final TraceKey traceKey;
        // Only the first read through this editor opens a trace; later reads pass a null key to
        // endTrace.
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s", mName);
        }
        try {
            return mSharedPreferences.get().getInt(configKey, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, configKey, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace(traceKey);
            // Runs even when the read throws, so a failing first read still ends its trace and no
            // later read starts another.
            mFirstReadComplete = true;
        }
    }

    @Override
    public float getFloatConfig(@Nonnull final String configKey, final float defaultValue) {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s", mName);
        }
        try {
            return mSharedPreferences.get().getFloat(configKey, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, configKey, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    @Override
    public long getLongConfig(@Nonnull final String configKey, final long defaultValue) {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s", mName);
        }
        try {
            return mSharedPreferences.get().getLong(configKey, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, configKey, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    @Override
    public boolean getBooleanConfig(@Nonnull final String configKey, final boolean defaultValue) {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s", mName);
        }
        try {
            return mSharedPreferences.get().getBoolean(configKey, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, configKey, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    @Override
    public String getStringConfig(@Nonnull final String configKey, final String defaultValue) {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s", mName);
        }
        try {
            // A missing key yields defaultValue, which may be null; CachingConfigurationValue
            // passes null here to tell a missing key from a stored one.
            return mSharedPreferences.get().getString(configKey, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, configKey, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    @Override
    public void setIntConfig(@Nonnull final String configKey, @Nonnull final String newValue) {
        try {
            // E.g. "42" stores 42, while "4.2" or "" throws NumberFormatException, which is logged
            // and leaves the stored value as it was.
            final int parsedValue = Integer.parseInt(newValue);
            setIntConfig(configKey, parsedValue);
        } catch (final NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setIntConfig(@Nonnull final String configKey, final int newValue) {
        final Editor editor = mSharedPreferences.get().edit();
        editor.putInt(configKey, newValue);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }

    @Override
    public void setFloatConfig(@Nonnull final String configKey, @Nonnull final String newValue) {
        try {
            // Float.parseFloat accepts forms like " 1.5 " and "1e3" (stored as 1000.0); only text
            // that isn't a float is logged and dropped.
            final float parsedValue = Float.parseFloat(newValue);
            setFloatConfig(configKey, parsedValue);
        } catch (final NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setFloatConfig(@Nonnull final String configKey, final float newValue) {
        final Editor editor = mSharedPreferences.get().edit();
        editor.putFloat(configKey, newValue);
        editor.apply();
    }

    @Override
    public void setLongConfig(@Nonnull final String configKey, @Nonnull final String newValue) {
        try {
            final long parsedValue = Long.parseLong(newValue);
            setLongConfig(configKey, parsedValue);
        } catch (final NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setLongConfig(@Nonnull final String configKey, final long newValue) {
        final Editor editor = mSharedPreferences.get().edit();
        editor.putLong(configKey, newValue);
        editor.apply();
    }

    @Override
    public void setBooleanConfig(@Nonnull final String configKey, @Nonnull final String newValue) {
        try {
            // "true" in any letter case gives true, and every other string, such as "yes" or "1",
            // stores false.
            final boolean parsedValue = Boolean.parseBoolean(newValue);
            setBooleanConfig(configKey, parsedValue);
        } catch (final NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setBooleanConfig(@Nonnull final String configKey, final boolean newValue) {
        SharedPreferences.Editor editor = mSharedPreferences.get().edit();
        editor.putBoolean(configKey, newValue);
        editor.apply();
    }

    @Override
    public void setStringConfig(@Nonnull final String configKey, final String newValue) {
        final Editor editor = mSharedPreferences.get().edit();
        // A null newValue removes the key, as putString does for null, so the next getStringConfig
        // returns its default.
        editor.putString(configKey, newValue);
        editor.apply();
    }

    @Override
    public void remove(@Nonnull final String configKey) {
        SharedPreferences.Editor editor = mSharedPreferences.get().edit();
        editor.remove(configKey);
        editor.apply();
    }

    @Override
    public boolean contains(@Nonnull final String configKey) {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s",
                                                mName);
        }

        try {
            // contains is traced like the getters, so it can be the read that ends first-read
            // profiling.
            return mSharedPreferences.get().contains(configKey);
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    @Override
    public Map<String, Object> getAll() {
        final TraceKey traceKey;
        if (mFirstReadComplete) {
            traceKey = null;
        } else {
            traceKey = Profiler.beginTrace(INFO, "SharedPreferences:FirstRead:%s",
                    mName);
        }

        try {
            // getAll returns Map<String, ?>; the unchecked cast changes only the declared type,
            // and the entries keep the Integer, Long, Float, Boolean, String or Set values that
            // were stored.
            return (Map<String, Object>) getSharedPreferences().getAll();
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    /**
     * Used only by the getters; the default is logged because it is what the caller receives in
     * place of the stored value.
     */
    private void handleReadException(final Throwable e, @Nonnull final String key, @Nullable final Object defaultValue) {
        DLog.exceptionf(e, "Exception %s caught in %s while reading secure storage for key=[%s]. " +
                "Returning defaultValue=[%s].", e.getLocalizedMessage(), this, key, defaultValue);
    }

    private void handleWriteException(final Throwable e, @Nonnull final String key) {
        DLog.exceptionf(e, "Exception %s caught in %s " +
                "while writing secure storage for key=[%s].", e.getLocalizedMessage(), this, key);
    }

    @Override
    public String toString() {
        // Formats the supplier object without calling get on it.
        return String.format(Locale.US,
                "Prefs[%s]", mSharedPreferences);
    }
}
