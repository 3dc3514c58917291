/*
 * Enumerates the causes for rights operations on downloads, and pairs each one with a prefixed
 * cause message and a telemetry subtype. The constructor builds the message once from
 * OPERATION_NAME and the constant's text, and toReportableString returns that same message.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Defines reasons (causes) for rights operations designed for programmatic use to categorize
 * rights operation events.
 */
public enum RightsOperationCause implements Cause {

    RIGHTS_RELEASED_DOWNLOAD_DELETED("AppRightsReleased:DownloadDeletion", "AppRightsReleased"),
    RIGHTS_RELEASED_PRS_DIRECTIVE("AppRightsReleased:PrsDirective", "AppRightsReleased"),
    RIGHTS_RELEASED_NO_SERVER_ENTITLEMENTS("AppRightsReleased:PrsDirective", "AppRightsReleased"),
    /**
     * This constant's subtype is AppLicenseRemoved rather than AppRightsReleased, so telemetry
     * split by subtype counts it separately.
     */
    RIGHTS_RELEASED_AV_MARKETPLACE_CHANGE("AppRightsReleased:AvMarketplaceChange", "AppLicenseRemoved");

    private static final String OPERATION_NAME = "DownloadRightsOperation";
    private final String mCauseMessage;
    /**
     * Enum identifier for telemetry.  Use to split rights operations by causes.
     */
    private final String mEventSubType;

    private RightsOperationCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        Preconditions.checkNotNull(causeMessage, "causeMessage");
        // For example, "AppRightsReleased:DownloadDeletion" becomes
        // "DownloadRightsOperation:AppRightsReleased:DownloadDeletion".
        mCauseMessage = String.format(Locale.US, "%s:%s", OPERATION_NAME, causeMessage);
        // A null subtype throws here, so every constant holds a non-null subtype.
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
