package com.amazon.bolthttp;

import com.amazon.bolthttp.internal.Logger;

import javax.annotation.Nonnull;

/**
 * Enables the caller to have more control over where the logs go when using {@link BoltHttpClient}.
 */
public interface LogEmitter 
{
    /**
     * Writes a log entry.
     * @param type log type (e.g. DEBUG, WARN, etc); a {@code Logger.Type} value
     * @param tag prefix for the log
     * @param msg free-format message to write
     */
    void log(@Nonnull final Logger.Type type, @Nonnull final String tag, @Nonnull final String msg);

    /**
     * This method is equivalent to {@link android.util.Log#getStackTraceString(Throwable)}.
     * @param throwable exception to convert to a string
     * @return Stringified version of the exception
     */
    String getStackTraceString(@Nonnull final Throwable throwable);
}
