/*
 * Enumerates the causes for retrying a download, split by who or what triggered the retry. Each
 * constant pairs a cause text with a telemetry subtype such as UserRetry, AutomaticRetry or
 * SDKRetry. The constructor prefixes the text with OPERATION_NAME once, and the getters return the
 * stored values.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum RetryCause implements Cause {
    USER_RETRY_GENERIC_ERROR("User:GenericError", "UserRetry"),
    USER_RETRY_LICENSE_REPAIR("User:LicenseRepair", "UserRetry"),
    USER_RETRY_SD_CARD_FULL("User:DiskFullSDCard", "UserRetry"),
    USER_RETRY_INTERNAL_STORAGE_FULL("User:DiskFullInternal", "UserRetry"),
    CHARON_SYNC_RETRY_NO_SERVER_ENTITLEMENTS("CharonSync:NoServerEntitlements", "CharonSyncRetry"),
    /**
     * SDK_RETRY and PLAYBACK_SDK_RETRY_INTERNAL share the SDKRetry subtype, so telemetry split by
     * subtype groups them together while their cause messages differ.
     */
    SDK_RETRY("Other:SDK", "SDKRetry"),
    USER_RETRY_FREED_SPACE("Automatic:DiskFullFreedSpace", "AutomaticRetry"),
    NO_AVAILABLE_DOWNLOAD_RIGHTS_FOLLOWING_LICENSE_RELEASE("Automatic:NoAvailableDownloadRightsFollowingLicenseRelease", "AutomaticRetry"),

    QA_RETRY("Other:QA", "QARetry"),

    // SDK Retry Causes

    // SDK Internal Retry
    PLAYBACK_SDK_RETRY_INTERNAL("PlaybackSDK:Internal", "SDKRetry");

    private static final String OPERATION_NAME = "DownloadRetry";
    private final String mCauseMessage;
    /**
     * Enum identifier for telemetry.  Use to split download retries by causes.
     */
    private final String mEventSubType;

    private RetryCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        Preconditions.checkNotNull(causeMessage, "causeMessage");
        // For example, "Other:QA" becomes "DownloadRetry:Other:QA", and Locale.US keeps the format
        // the same whatever the device locale.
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
