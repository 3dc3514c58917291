package com.amazon.avod.feedback;

import android.content.Context;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface to capture logs for reporting.
 */
public interface LogReporter {
    /**
     * Captures logs.
     */
    void captureLogs(final @Nonnull Context context, final @Nonnull String intentData);

    /**
     * Captures logs.
     */
    void captureLogs(final @Nonnull Context context, final @Nonnull String intentType, final @Nullable String intentData);
}
