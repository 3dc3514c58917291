/*
 * Filters and writes the client's log lines. The constructor takes the emitter, level and tag from
 * BoltConfig. log() checks each line's Type against the configured level, formats the message only
 * when it will be written, and hands type, tag and text to the LogEmitter.
 */
package com.amazon.bolthttp.internal;

import android.util.Log;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.LogEmitter;

import java.util.Locale;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Writes the client's log lines through the config's {@link LogEmitter} under the config's tag,
 * keeping only the lines that the config's {@link BoltConfig.LoggingLevel} lets through.
 */
public final class Logger {

    /**
     * Severity of a log line, with the lowest logging level that still shows it and the
     * android.util.Log priority it is written at.
     */
    public enum Type {
        /**
         * DEBUG and VERBOSE share the VERBOSE minimum, so they are shown or hidden together.
         */
        VERBOSE(BoltConfig.LoggingLevel.VERBOSE, Log.VERBOSE),
        DEBUG(BoltConfig.LoggingLevel.VERBOSE, Log.DEBUG),
        INFO(BoltConfig.LoggingLevel.STANDARD, Log.INFO),
        WARN(BoltConfig.LoggingLevel.STANDARD, Log.WARN),
        ERROR(BoltConfig.LoggingLevel.MINIMAL, Log.ERROR);

        private final BoltConfig.LoggingLevel mMinimumLevel;
        private final int mAndroidPriority;

        Type(@Nonnull BoltConfig.LoggingLevel minimumLevel, int androidPriority) {
            mMinimumLevel = minimumLevel;
            mAndroidPriority = androidPriority;
        }

        public int getAndroidPriority() {
            return mAndroidPriority;
        }

        boolean isLoggableAt(@Nonnull BoltConfig.LoggingLevel level) {
            // A line passes when the configured level's number is at least its minimum's. With
            // STANDARD configured, INFO and WARN pass because the two numbers are equal.
            return level.level >= mMinimumLevel.level;
        }
    }

    private final LogEmitter mEmitter;
    private final BoltConfig.LoggingLevel mLevel;
    private final String mTag;

    /**
     * Each checkNotNull throws NullPointerException naming the missing config value, so a bad
     * config fails here rather than at the first log call.
     */
    public Logger(@Nonnull BoltConfig config) {
        checkNotNull(config, "config");
        mEmitter = checkNotNull(config.getLogEmitter(), "logEmitter");
        mLevel = checkNotNull(config.getLoggingLevel(), "loggingLevel");
        mTag = checkNotNull(config.getLogTag(), "logTag");
    }

    public boolean isLoggable(@Nonnull Type type) {
        return type.isLoggableAt(mLevel);
    }

    /**
     * Logs {@code message}; when arguments are given it is a {@link String#format} pattern.
     */
    public void log(@Nonnull Type type, @Nonnull String message, Object... args) {
        checkNotNull(type, "type");
        checkNotNull(message, "message");
        // Filtered lines return before String.format runs, so hidden lines cost no formatting.
        if (!isLoggable(type)) {
            return;
        }
        // Without arguments the message is used as it is, so a '%' in it is not read as a format
        // specifier. Locale.US keeps number formatting the same whatever the device locale.
        String text = (args == null || args.length == 0) ? message : String.format(Locale.US, message, args);
        mEmitter.log(type, mTag, text);
    }

    @Nonnull
    public String getStackTraceString(@Nonnull Throwable throwable) {
        // Delegates to the emitter, so stack traces are rendered the same way the emitter writes
        // log lines.
        return mEmitter.getStackTraceString(checkNotNull(throwable, "throwable"));
    }
}
