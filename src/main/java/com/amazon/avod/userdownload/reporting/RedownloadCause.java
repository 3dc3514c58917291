/*
 * Enumerates the causes for redownloading a user download, and pairs each one with a prefixed
 * cause message and a telemetry subtype. The constructor builds the message once from
 * OPERATION_NAME and the constant's own text, so getCauseMessage and toReportableString return the
 * same string.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Enum of all UserDownload redownload causes
 */
public enum RedownloadCause implements Cause {
    DOWNLOAD_TO_DIFFERENT_SD_CARD("User:DifferentSDCard", "UserRedownload"),
    DOWNLOAD_TO_INTERNAL_STORAGE("User:InternalStorage", "UserRedownload"),
    UNAVAILABLE_DOWNLOAD_QUEUED_TO_NEW_STORAGE_MEDIUM("User:QueueToNewStorageMedium", "UserRedownload"),
    USER_INITIATED_INCOMPLETE_SDK_DOWNLOAD("User:InitiatedIncompleteDownload", "UserRedownload"),

    // SDK Redownload Causes
    PLAYER_SDK_MISSING_DOWNLOAD("User:PlayerSdkMissingDownload", "PlayerSdkRedownload");

    /**
     * Prefix joined to every constant's cause text, so changing it changes every reported message
     * of this enum.
     */
    private static final String OPERATION_NAME = "DownloadRedownload";
    private final String mCauseMessage;
    /**
     * Enum identifier for telemetry.  Use to split download redownloads by causes.
     */
    private final String mEventSubType;

    private RedownloadCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        Preconditions.checkNotNull(causeMessage, "causeMessage");
        // Locale.US keeps the formatting fixed; for example, "User:DifferentSDCard" becomes
        // "DownloadRedownload:User:DifferentSDCard".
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
        // Delegates to getCauseMessage, so the reportable form always equals the prefixed message.
        return getCauseMessage();
    }
}
