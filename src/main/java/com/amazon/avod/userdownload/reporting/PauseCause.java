package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Constants defined for causes of Download Queue Pause. Each Pause cause has one corresponding resume cause, which is ensured
 * through the {@link ResumeCause} value defined on each PauseCause value.
 */
public enum PauseCause implements Cause {
    /**
     * Each pause is bound to the one resume cause that lifts it. The first three pair with
     * differently named resumes, e.g. WIFI_DISCONNECTED_PAUSE with WIFI_CONNECTED_RESUME.
     */
    WAN_CONNECTED_PAUSE("Automatic:WANConnected", "DownloadQueuePause", ResumeCause.WAN_CONNECTED_RESUME),
    WIFI_DISCONNECTED_PAUSE("Automatic:WifiDisconnected", "DownloadQueuePause", ResumeCause.WIFI_CONNECTED_RESUME),
    PLAYBACK_STARTED_PAUSE("Automatic:PlaybackStarted", "DownloadQueuePause", ResumeCause.PLAYBACK_FINISHED_RESUME),
    /**
     * The remaining pauses pair with a resume constant of the same name.
     */
    SYNCHRONOUS_DOWNLOAD_DELETION("Automatic:SynchronousDownloadDeletion", "DownloadQueuePause", ResumeCause.SYNCHRONOUS_DOWNLOAD_DELETION),
    SYNCHRONOUS_DOWNLOAD_MIGRATION("Automatic:SynchronousDownloadMigration", "DownloadQueuePause", ResumeCause.SYNCHRONOUS_DOWNLOAD_MIGRATION),
    EXTERNAL_STORAGE_STATE_UNKNOWN("Automatic:ExternalStorageStateUnknown", "DownloadQueuePause", ResumeCause.EXTERNAL_STORAGE_STATE_UNKNOWN),
    MEDIA_SYSTEM_NOT_INITIALIZED("Automatic:MediaSystemNotInitialized", "DownloadQueuePause", ResumeCause.MEDIA_SYSTEM_NOT_INITIALIZED),
    DOWNLOAD_STALLED("Automatic:DownloadStalled", "DownloadQueuePause", ResumeCause.DOWNLOAD_STALLED);

    /**
     * Every pause shares the subtype "DownloadQueuePause"; messages look like
     * "DownloadQueuePause:Automatic:DownloadStalled".
     */
    private static final String OPERATION_NAME = "DownloadQueuePause";

    private final String mCauseMessage;
    private final String mEventSubType;
    private final ResumeCause mResumeCause;

    /**
     * Private constructor for {@link PauseCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype associated with this cause.
     * @param cause Corresponding {@link ResumeCause} that resolves pausing caused by {@code this} enum value.
     */
    PauseCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype, @Nonnull final ResumeCause cause) {
        Preconditions.checkNotNull(causeMessage, "causeMessage");

        mCauseMessage = String.format(Locale.US, "%s:%s", OPERATION_NAME, causeMessage);
        mEventSubType = Preconditions.checkNotNull(downloadSubtype, "downloadSubtype");
        // A null resume cause fails here, while the enum is initialised, so no pause can exist
        // without a resume.
        mResumeCause = Preconditions.checkNotNull(cause, "resumeCause");
    }

    @Override
    public String getCauseMessage() {
        return mCauseMessage;
    }

    @Override
    public String getEventSubType() {
        return mEventSubType;
    }

    /**
     * @return The corresponding {@link ResumeCause} for this pause cause.
     */
    public Cause getResumeCause() {
        // Declared as Cause, so callers see only the Cause interface of the paired ResumeCause.
        return mResumeCause;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return getCauseMessage();
    }
}
