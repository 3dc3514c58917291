package com.amazon.avod.threading;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * <p>
 *   Allows reuse of simplistic approach toward profiling runnables inside new background threads.
 *   If profiling is disabled, traces are automatically disabled as well.
 * </p>
 * 
 * @see com.amazon.avod.perf.Profiler
 */
public class ProfiledThread extends Thread {
    private final Profiler.TraceLevel mTraceLevel;
    private final boolean mShouldPerformTracing;

    /**
     * Makes thread traceable at the default {@link com.amazon.avod.perf.Profiler.TraceLevel#INFO} level.
     * @see com.amazon.avod.threading.ProfiledThread#ProfiledThread(Runnable, String, com.amazon.avod.perf.Profiler.TraceLevel)
     */
    public ProfiledThread(@Nonnull final Runnable runnable, @Nonnull final String traceLabel) {
        // Defaults to INFO level.
        this(runnable, traceLabel, Profiler.TraceLevel.INFO);
    }

    /**
     * Consider using the static method, {@link #startFor(Runnable, String)} over this convenience
     * constructor especially if the thread will be started immediately.
     * 
     * @param runnable
     *            unlike {@link Thread} runnable is not allowed to be {@code null} here
     * @param traceLabel
     *            unlike {@link Thread} label is not allowed to be {@code null} here
     * @param traceLevel
     *            the level at which the thread's run is traced. Must not be {@code null}.
     */
    public ProfiledThread(
            @Nonnull final Runnable runnable,
            @Nonnull final String traceLabel,
            @Nonnull final Profiler.TraceLevel traceLevel
    ) {
        // The file logging flag is read at construction. A thread built while it is off never
        // traces.
        this(runnable, traceLabel, traceLevel, Profiler.isIsFileLoggingEnabled());
    }

    /**
     * Lets the caller decide whether tracing is performed.
     */
    ProfiledThread(
            @Nonnull final Runnable runnable,
            @Nonnull final String traceLabel,
            @Nonnull final Profiler.TraceLevel traceLevel,
            final boolean shouldPerformTracing) {
        // The label becomes the thread name, which runWithTracing later uses as the trace name.
        super(runnable, traceLabel);
        // A null level fails here at construction rather than later on the new thread.
        this.mTraceLevel = Preconditions.checkNotNull(traceLevel);
        this.mShouldPerformTracing = shouldPerformTracing;
    }

    /**
     * @param runnable the body functionality to execute on this new thread.
     * @param label the label will be used to fill in the thread label and allow for perf tracing.
     */
    public static void startFor(@Nonnull final Runnable runnable, @Nonnull final String label) {
        // Checked here so the error names the argument before any thread is created.
        Preconditions.checkNotNull(runnable, "runnable");
        Preconditions.checkNotNull(label, "label");
        new ProfiledThread(runnable, label).start();
    }

    /**
     * <p>
     *   Performs {@link Thread}{@code .run()} in a try / finally,
     *   calling {@link Profiler#beginTrace} before and {@link Profiler#endTrace}
     *   after.
     * </p>
     * <p>
     *   If {@link Profiler#isIsFileLoggingEnabled()} is {@code false} for any reason, then no
     *   attempt is going to be made to create perf traces.
     * </p>
     */
    @Override
    public final void run() {
        // run is final so subclasses can't bypass the trace. Override the runnable instead.
        if (mShouldPerformTracing) {
            runWithTracing();
        } else {
            super.run();
        }
    }

    private void runWithTracing() {
        // The name is read when run starts, so a setName call before then changes the trace name.
        final TraceKey traceKey = Profiler.beginTrace(mTraceLevel, this.getName());

        try {
            super.run();
        } finally {
            // In finally so the trace is closed even if the body throws.
            Profiler.endTrace(traceKey);
        }
    }
}
