package com.amazon.avod.threading;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A runnable that records perf traces. This also acts like any normal Runnable.
 * 
 * @see com.amazon.avod.perf.Profiler
 */
public final class ProfiledRunnable implements Runnable {
    
    private final Runnable mRunnable;
    private final Profiler.TraceLevel mTraceLevel;
    private final String mTraceFormat;
    private final Object[] mTraceObjs;
    
    /**
     * @param runnable
     *            the Runnable to perform. Must not be {@code null}.
     * @param traceLevel
     *            the level at which to trace the {@code runnable}. Must not be {@code null}. Call
     *            {@link Profiler#isTraceLevelEnabled(com.amazon.avod.perf.Profiler.TraceLevel)} before creating a
     *            {@link ProfiledRunnable} to ensure that the argument is going to do something.
     * @param traceFormat
     *            The format string used to build the trace name passed to {@link Profiler#beginTrace}.
     * @param traceObjs
     *            The objects to format into the {@code String} via {@link String#format(String, Object...)}
     */
    public ProfiledRunnable(
        @Nonnull final Runnable runnable,
        @Nonnull final Profiler.TraceLevel traceLevel,
        @Nullable final String traceFormat,
        @Nullable final Object... traceObjs) {
        // The file logging flag is read once here. Later changes don't affect this instance.
        this(Profiler.isIsFileLoggingEnabled(), runnable, traceLevel, traceFormat, traceObjs);
    }
    
    ProfiledRunnable(
        final boolean isFileLoggingEnabled,
        @Nonnull final Runnable runnable,
        @Nonnull final Profiler.TraceLevel traceLevel,
        @Nullable final String traceFormat,
        @Nullable final Object... traceObjs) {
        this.mShouldPerformTracing = isFileLoggingEnabled;
        mRunnable = Preconditions.checkNotNull(runnable, "runnable");
        mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
        // A null format becomes "", so both the trace and toString have a non-null format.
        mTraceFormat = MoreObjects.firstNonNull(traceFormat, "");
        mTraceObjs = traceObjs;
    }

    /**
     * Final and assigned in the constructor even though it is declared below it.
     */
    private final boolean mShouldPerformTracing;

    /**
     * <p>
     *   Performs {@code runnable} in a try / finally which calls {@link Profiler#endTrace}.
     * </p>
     * <p>
     *   If {@link Profiler#isIsFileLoggingEnabled()} is {@code false} for any reason, then no
     *   attempt is going to be made to create perf traces.
     * </p>
     */
    @Override
    public void run() {
        if (mShouldPerformTracing) {
            runWithTracing();
        } else {
            mRunnable.run();
        }
    }

    private void runWithTracing() {
        final TraceKey traceKey;
        // With no arguments, the format is passed on its own to the overload that takes no
        // varargs.
        if (mTraceObjs == null || mTraceObjs.length == 0) {
            traceKey = Profiler.beginTrace(mTraceLevel, mTraceFormat);
        } else {
            traceKey = Profiler.beginTrace(mTraceLevel, mTraceFormat, mTraceObjs);
        }

        try {
            mRunnable.run();
        } finally {
            // In finally so the trace is closed even when the runnable throws.
            Profiler.endTrace(traceKey);
        }
    }
    
    @Override
    @SuppressWarnings("boxing")
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("runnable", mRunnable)
                .add("trace", String.format(Locale.US, mTraceFormat, mTraceObjs))
                .toString();
    }
}
