package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download License Operations. */
public enum LicenseOperationCause implements Cause {
    /*
     * AppLicenseRemoved
     */

    LICENSE_REMOVED_DOWNLOAD_DELETED("AppLicenseRemoved:DownloadDeletion", "AppLicenseRemoved"),
    /**
     * All removals share the AppLicenseRemoved subtype; the suffix after it names the reason.
     */
    LICENSE_REMOVED_PRS_DIRECTIVE("AppLicenseRemoved:PrsDirective", "AppLicenseRemoved"),
    LICENSE_REMOVED_NO_SERVER_ENTITLEMENTS("AppLicenseRemoved:NoServerEntitlements", "AppLicenseRemoved"),
    LICENSE_REMOVED_MISSING_DRM_RECORD("AppLicenseRemoved:MissingDrmRecord", "AppLicenseRemoved"),
    LICENSE_REMOVED_AV_MARKETPLACE_CHANGE("AppLicenseRemoved:AvMarketplaceChange", "AppLicenseRemoved"),

    /*
     * AutomaticSync
     */

    /**
     * This cause indicates a sync service initiated refresh of an expirable license
     */
    AUTOMATIC_SYNC_REFRESH_EXPIRABLE_LICENSE("AutomaticSync:LicenseAcquired:Refresh", "SyncServiceLicenseRefresh"),
    /**
     * This cause indicates a sync service initiated acquisition of a missing license
     */
    AUTOMATIC_SYNC_ACQUIRE_MISSING_LICENSE("AutomaticSync:LicenseAcquired:Missing", "SyncServiceAcquiredMissingLicense"),
    /**
     * These two and PLAYER_LICENSE_ERROR share the SyncWithDrmStore subtype, so subtype counts
     * merge sync-initiated and player-initiated syncs.
     */
    AUTOMATIC_LICENSE_SYNC_ACTION("AutomaticSync:LicenseSyncAction", "SyncWithDrmStore"),
    AUTOMATIC_OFFLINE_VALIDATOR("AutomaticSync:OfflineValidator", "SyncWithDrmStore"),

    /*
     * Player Initiated causes for Download License Operations
     */

    PLAYER_LICENSE_ERROR("Player:LicenseError", "SyncWithDrmStore"),

    /*
     * PlayerSDK Initiated causes for Download License Operations
     */
    PLAYER_SDK_REFRESH_LICENSE("PlayerSDK:RefreshLicense", "PlayerSDKRefreshLicense"),
    /**
     * These three PlayerSDK causes carry the same cause message; only the event subtype tells them
     * apart.
     */
    PLAYER_SDK_SYNC_LICENSE("PlayerSDK:RefreshLicense", "PlayerSDKSyncLicense"),
    PLAYER_SDK_RELEASE_LICENSE("PlayerSDK:RefreshLicense", "PlayerSDKReleaseLicense"),

    /*
     * End License Operation Causes
     */;

    /**
     * Example: AUTOMATIC_SYNC_ACQUIRE_MISSING_LICENSE gives
     * "DownloadLicenseOperation:AutomaticSync:LicenseAcquired:Missing".
     */
    private static final String OPERATION_NAME = "DownloadLicenseOperation";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link LicenseOperationCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype associated with this cause.
     */
    LicenseOperationCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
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
        // The reportable form is the full prefixed message.
        return getCauseMessage();
    }
}
