/*
 * Immutable value describing a failed license acquisition: the time in nanoseconds, an optional
 * error message and notes, and the licensing URL if one was called. Every field except the time
 * may be null, so listeners must check each getter's result before using it.
 */
package com.amazon.avod.drm.event;

import java.net.URL;

import javax.annotation.Nullable;

/**
 * Posted on the playback event bus when a license acquisition fails.
 */
public class LicenseAcquisitionErrorEvent {
    private final long mTimeNanos;
    @Nullable
    private final String mErrorMessage;
    @Nullable
    private final String mNotes;
    @Nullable
    private final URL mUrl;

    /**
     * @param timeNanos when it failed, in nanoseconds
     * @param errorMessage what failed
     * @param notes free-form notes for the QoS report
     * @param url the licensing URL called, null if none was
     */
    public LicenseAcquisitionErrorEvent(final long timeNanos, @Nullable final String errorMessage,
            @Nullable final String notes, @Nullable final URL url) {
        mTimeNanos = timeNanos;
        mErrorMessage = errorMessage;
        mNotes = notes;
        mUrl = url;
    }

    public long getTime() {
        return mTimeNanos;
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Nullable
    public String getNotes() {
        return mNotes;
    }

    @Nullable
    public URL getUrl() {
        return mUrl;
    }
}
