/*
 * Captures a trace's thread name and id at construction, and formats the trace's name either at
 * once or on the first getName call. Profiler uses each key as an identity key in its active-trace
 * map, since equals and hashCode are not overridden.
 */
package com.amazon.avod.perf;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies one trace begun with {@link Profiler#beginTrace}: its name and the thread it
 * describes. The name may be formatted lazily, on first read, so that a trace that is never
 * written out costs no formatting.
 */
public final class TraceKey {
    private final String mFormat;
    private final Object[] mArgs;
    /**
     * Captured once, so renaming the thread later does not change the key.
     */
    private final String mThreadName;
    private final long mThreadId;
    /**
     * Volatile so a name formatted on one thread is seen by the others. Two threads racing in
     * getName may both format, but they store equal strings.
     */
    private volatile String mName;

    /* package visibility */ TraceKey(@Nonnull final Thread thread, @Nonnull final String format,
            @Nullable final Object[] args, final boolean lazyFormatting) {
        Preconditions.checkNotNull(thread, "thread");
        mFormat = Preconditions.checkNotNull(format, "format");
        mArgs = args;
        mThreadName = thread.getName();
        mThreadId = thread.getId();
        if (!lazyFormatting) {
            mName = format(format, args);
        }
    }

    private static String format(@Nonnull final String format, @Nullable final Object[] args) {
        // With no arguments the format string is returned untouched. A name such as "50% done" is
        // therefore never passed to String.format and cannot fail on the stray percent sign.
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, args);
    }

    @Nonnull
    public String getName() {
        String name = mName;
        if (name == null) {
            name = format(mFormat, mArgs);
            mName = name;
        }
        return name;
    }

    @Nonnull
    public String getThreadName() {
        return mThreadName;
    }

    public long getThreadId() {
        return mThreadId;
    }

    @Override
    public String toString() {
        // This calls getName, so printing a lazy key formats and caches its name.
        return String.format(Locale.US, "TraceKey[%s, thread=%s]", getName(), mThreadName);
    }
}
