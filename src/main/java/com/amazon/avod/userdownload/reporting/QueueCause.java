package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Queue. */
public enum QueueCause implements Cause {
    /*
     * User Default Causes of Download Queue
     */

    SEASON_USER_QUEUE("User:Season", "SeasonUserQueue"),
    /**
     * This message has no sub-segment, giving just "DownloadQueue:User".
     */
    USER_QUEUE("User", "UserQueue"),
    /**
     * Sync queueing uses the "Sync:" message prefix and the SyncQueue subtype.
     */
    SYNC_QUEUE("Sync:AutoDownloads", "SyncQueue"),
    SDK_QUEUE("Other:SDK", "SdkQueue"),
    QA_QUEUE("Other:QA", "QAQueue"),
    /*
     * End Queue causes
     */;

    /**
     * Prepended to every queue cause message; changing it renames them all.
     */
    private static final String OPERATION_NAME = "DownloadQueue";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link QueueCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype (i.e, {User, Automatic, Other}) associated with this cause.
     */
    QueueCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // Checked before formatting so that a null fails at class load instead of becoming "null".
        Preconditions.checkNotNull(causeMessage, "causeMessage");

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
