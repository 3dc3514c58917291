/*
 * Enumerates the automatic causes for resuming the download queue, and pairs each one with a
 * prefixed cause message and a telemetry subtype, which every constant here shares. The
 * constructor computes the message once, and getCauseMessage and toReportableString both return
 * it.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Enum of all UserDownload Resume Causes
 */
public enum ResumeCause implements Cause {
    /**
     * Each cause text carries the "Automatic:" prefix, and the constructor adds the operation
     * prefix in front of it.
     */
    WAN_CONNECTED_RESUME("Automatic:WANConnected", "DownloadQueueResume"),
    WIFI_CONNECTED_RESUME("Automatic:WifiConnected", "DownloadQueueResume"),
    PLAYBACK_FINISHED_RESUME("Automatic:PlaybackFinished", "DownloadQueueResume"),
    SYNCHRONOUS_DOWNLOAD_DELETION("Automatic:SynchronousDownloadDeletion", "DownloadQueueResume"),
    SYNCHRONOUS_DOWNLOAD_MIGRATION("Automatic:SynchronousDownloadMigration", "DownloadQueueResume"),
    EXTERNAL_STORAGE_STATE_UNKNOWN("Automatic:ExternalStorageStateUnknown", "DownloadQueueResume"),
    MEDIA_SYSTEM_NOT_INITIALIZED("Automatic:MediaSystemNotInitialized", "DownloadQueueResume"),
    DOWNLOAD_STALLED("Automatic:DownloadStalled", "DownloadQueueResume");

    private static final String OPERATION_NAME = "DownloadQueueResume";
    private final String mCauseMessage;
    /**
     * Enum identifier for telemetry.  Use to split download resumes by causes.
     */
    private final String mEventSubType;

    private ResumeCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // Rejects a null cause text with a NullPointerException before formatting; otherwise the
        // word null would be embedded in the message.
        Preconditions.checkNotNull(causeMessage, "causeMessage");
        // For example, "Automatic:DownloadStalled" yields
        // "DownloadQueueResume:Automatic:DownloadStalled".
        mCauseMessage = String.format(Locale.US, "%s:%s", OPERATION_NAME, causeMessage);
        mEventSubType = Preconditions.checkNotNull(downloadSubtype, "downloadSubtype");
    }

    @Override
    public String getCauseMessage() {
        return mCauseMessage;
    }

    @Override
    public String getEventSubType() {
        return mEventSubType;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return getCauseMessage();
    }
}
