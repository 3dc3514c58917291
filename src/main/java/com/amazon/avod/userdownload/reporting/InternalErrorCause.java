/*
 * Enumerates internal download error conditions for reporting, each with a message prefixed by the
 * operation name and the subtype "ErrorCondition", which every constant here shares. The
 * constructor builds these values once, and the getters return them unchanged.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Internal Errors. */
public enum InternalErrorCause implements Cause {
    ILLEGAL_STATE_TRANSITION("IllegalStateTransition", "ErrorCondition"),
    DUPLICATE_QUEUE_REQUEST("DuplicateQueueRequest", "ErrorCondition"),
    UNEXPECTED_DELETION_PROGRESS("UnexpectedDeletionProgress", "ErrorCondition"),
    UNEXPECTED_DOWNLOAD_PROGRESS("UnexpectedDownloadProgress", "ErrorCondition"),
    SD_CARD_READ_ONLY("SDCardReadOnly", "ErrorCondition"),
    SD_CARD_STATE_UNKNOWN("SDCardStateUnknown", "ErrorCondition"),
    SD_CARD_NOT_MOUNTED("SDCardNotMounted", "ErrorCondition");

    private static final String OPERATION_NAME = "DownloadInternalError";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link InternalErrorCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype associated with this cause.
     */
    private InternalErrorCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // A null message would otherwise be formatted as "null"; failing here stops the enum from
        // loading.
        Preconditions.checkNotNull(causeMessage, "causeMessage");

        // Unlike the other cause enums, these messages carry no User, Automatic or Other segment,
        // so SD_CARD_READ_ONLY becomes "DownloadInternalError:SDCardReadOnly".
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
