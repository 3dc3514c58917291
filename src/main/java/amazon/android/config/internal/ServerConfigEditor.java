/*
 * A read-only ConfigEditor over a SharedPreferences store whose values are held as strings. The
 * int, float and long getters call getStringConfig with the default turned into text, then parse
 * the result; the boolean getter does the same without catching anything. On a parse or read
 * failure they report to the visual error tracker, log, and return the default. Every setter and
 * remove throws UnsupportedOperationException, leaving writes to subclasses. The first read is
 * wrapped in a profiler trace, and after that a volatile flag turns tracing off.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import android.content.SharedPreferences;

import com.amazon.avod.errortracking.VisualErrorTrackerBase;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Locale;
import java.util.Map;

/**
 * A config editor to handle server config values that come down as raw strings
 */
public class ServerConfigEditor implements ConfigEditor {
    /**
     * Memoized, so the store is resolved on first use and the same instance serves every later
     * call.
     */
    private final Supplier<SharedPreferences> mSharedPrefSupplier;

    /**
     * Set to true in the finally block of every traced read, even a failed one. Reads that start
     * before any read finishes each begin a trace. A first getIntConfig begins its own trace and
     * then a nested one inside getStringConfig.
     */
    volatile boolean mFirstReadComplete = false;

    ServerConfigEditor(final Supplier<SharedPreferences> sharedPrefSupplier) {
        // We are memoizing the supplier so that there is only one result.
        mSharedPrefSupplier = Suppliers.memoize(sharedPrefSupplier);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mSharedPrefSupplier.get();
    }

    @Override
    public int getIntConfig(final String key, final int defaultValue) {
        // Once the flag is set, traceKey is null, and that null is still passed to endTrace.
        final TraceKey traceKey = mFirstReadComplete ? null :
               Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");
        try {
            // With default 3, the text "3" is passed down, so a missing key parses to 3. A stored
            // "abc" throws NumberFormatException and 3 is returned after reporting.
            return Integer.parseInt(getStringConfig(key, Integer.toString(defaultValue)));
        } catch (final NumberFormatException exception) {
            handleParseException(exception, key, defaultValue);
        } finally {
            Profiler.endTrace(traceKey);
            // The flag is set even if the read failed, so a failing first read still ends
            // first-read tracing.
            mFirstReadComplete = true;
        }

        return defaultValue;
    }

    @Override
    public float getFloatConfig(final String key, final float defaultValue) {
        final TraceKey traceKey = mFirstReadComplete ? null :
               Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");

        try {
            // Same pattern as the int getter. Text such as "1.5" parses, while "x" falls back to
            // the default.
            return Float.parseFloat(getStringConfig(key, Float.toString(defaultValue)));
        } catch (final NumberFormatException exception) {
            handleParseException(exception, key, defaultValue);
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }

        return defaultValue;
    }

    @Override
    public long getLongConfig(final String key, final long defaultValue) {
        final TraceKey traceKey = mFirstReadComplete ? null :
               Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");

        try {
            // A stored value beyond the long range also throws NumberFormatException and yields
            // the default.
            return Long.parseLong(getStringConfig(key, Long.toString(defaultValue)));
        } catch (final NumberFormatException exception) {
            handleParseException(exception, key, defaultValue);
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }

        return defaultValue;
    }

    @Override
    public boolean getBooleanConfig(final String key, final boolean defaultValue) {
        // Nothing is caught here, because parseBoolean never throws. Text other than "true" in any
        // case gives false, so "yes" is false even when the default is true.
        return Boolean.parseBoolean(getStringConfig(key, Boolean.toString(defaultValue)));
    }

    @Override
    public String getStringConfig(final String key, final String defaultValue) {
        final TraceKey traceKey = mFirstReadComplete ? null :
               Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");
        try {
            // SharedPreferences.getString throws ClassCastException if the stored value is not a
            // String; the broad catch turns that into the default.
            return mSharedPrefSupplier.get().getString(key, defaultValue);
        } catch (final Exception e) {
            handleReadException(e, key, defaultValue);
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }

        return defaultValue;
    }

    @Override
    public void setIntConfig(final String key, final String value) {
        // Every mutator in this class throws; OverrideServerConfigEditor overrides the setters to
        // write to its own store.
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setIntConfig(final String key, final int value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setFloatConfig(final String key, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setFloatConfig(final String key, final float value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setLongConfig(final String key, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setLongConfig(final String key, final long value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setBooleanConfig(final String key, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setBooleanConfig(final String key, final boolean value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setStringConfig(final String key, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void remove(final String key) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public boolean contains(final String key) {
        final TraceKey traceKey = mFirstReadComplete ? null :
            Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");
        try {
            // Unlike the getters, an exception here is not caught and reaches the caller.
            return mSharedPrefSupplier.get().contains(key);
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getAll() {
        final TraceKey traceKey = mFirstReadComplete ? null :
            Profiler.beginTrace(Profiler.TraceLevel.INFO, "SharedPreferences:FirstRead:Server");
        try {
            // The cast only narrows the declared value type; the map returned by the store is
            // passed on as is.
            return (Map<String, Object>)getSharedPreferences().getAll();
        } finally {
            Profiler.endTrace(traceKey);
            mFirstReadComplete = true;
        }
    }

    private void postExceptionToVisualTracker(final Throwable throwable, final String key,
                                              final Object defaultValue) {
        // The report text is the key, a space, then the default, so a null default gives "key ".
        final StringBuilder args = new StringBuilder()
            .append(key).append(" ")
            .append(defaultValue == null ? "" : defaultValue.toString());

        VisualErrorTrackerBase.VisualErrorTrackerGlobals.getInstance().reportException(throwable, args.toString());
    }

    /**
     * Protected so that subclasses can report write failures through the same tracker and log
     * path.
     */
    protected void handleReadException(final Throwable throwable, final String key,
                                       final Object defaultValue) {
        postExceptionToVisualTracker(throwable, key, defaultValue);
        DLog.errorf("%s Exception %s caught in %s while reading secure storage for key=[%s]. "
            + "Returning defaultValue=[%s].",
            getClass().getSimpleName(), throwable.getLocalizedMessage(), this, key, defaultValue);
    }

    private void handleParseException(final NumberFormatException throwable, final String key,
                                      final Object defaultValue) {
        postExceptionToVisualTracker(throwable, key, defaultValue);
        DLog.errorf("%s Exception %s caught in %s while parsing key=[%s] from a string. "
            + "Returning defaultValue=[%s].",
            getClass().getSimpleName(), throwable.getLocalizedMessage(), this, key, defaultValue);
    }

    @Override
    public String toString() {
        // Shows the memoized supplier, which is also what the error log messages print for this.
        return String.format(Locale.US, "Prefs[%s]", mSharedPrefSupplier);
    }
}
