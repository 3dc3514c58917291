/*
 * Defines the fixed set of reasons a download deletion can be reported with, each constant pairing
 * a cause message with an event subtype. The constructor checks both arguments for null and
 * prefixes the message with the operation name, so a bad constant fails as soon as the enum loads.
 * The getters and toReportableString only return these precomputed strings.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Deletion. */
public enum DeletionCause implements Cause {
    /*
     * Deletions initiated by the user
     */

    USER_INITIATED_RESTART_WITH_DIFFERENT_QUALITY("User:ChangeQuality", "UserDelete"),
    USER_INITIATED_CANCEL_FROM_NOTIFICATION_TRAY("User:NotificationTrayCancel", "UserDelete"),
    USER_INITIATED_LONG_PRESS_DELETE("User:LongPressDelete", "UserDelete"),
    USER_INITIATED_LONG_PRESS_CANCEL("User:LongPressCancel", "UserDelete"),
    USER_INITIATED_DETAIL_PAGE_DELETE("User:DetailPageDelete", "UserDelete"),
    USER_INITIATED_DETAIL_PAGE_SEASON_DOWNLOAD_CANCEL("User:DetailPageSeasonDownloadCancel", "SeasonUserCancel"),
    USER_INITIATED_DETAIL_PAGE_SEASON_DOWNLOAD_DELETE("User:DetailPageSeasonDownloadDelete", "SeasonUserDelete"),
    USER_INITIATED_DETAIL_PAGE_CANCEL("User:DetailPageCancel", "UserDelete"),
    USER_INITIATED_DOWNLOAD_LANDING_PAGE_DELETE("User:DownloadLandingPageDelete", "UserDelete"),
    USER_INITIATED_DOWNLOADS_LANDING_DELETE("User:DownloadsLandingDelete", "UserDelete"),
    USER_INITIATED_ALL_EXTERNAL("User:AllExternal", "UserDelete"),
    USER_INITIATED_CANCEL_GEO_IP_RESTRICTION("User:GeoIPRestrictionError", "UserDelete"),
    USER_INITIATED_CANCEL_GENERIC_ERROR("User:GenericError", "UserDelete"),
    /**
     * The subtype is chosen per constant, not derived from the message text: this constant reports
     * "Other:CMS" under "UserDelete", and PLAYER_SDK_DIAL_DOWN reports an Automatic message under
     * "PlayerSDKDelete".
     */
    CMS_INITIATED("Other:CMS", "UserDelete"),
    LAUNCHER_INITIATED("User:Launcher", "UserDelete"),
    QA_DELETE_BY_INTENT("Other:QAIntent", "QADelete"),

    /*
     * Deletions initiated by SDKs
     */

    SDK_DELETE("Other:SDKDelete", "SdkDelete"),
    SDK_CANCEL("Other:SDKCancel", "SdkDelete"),
    PLAYER_SDK_DELETE("Other:PlayerSDKDelete", "PlayerSDKDelete"),
    PLAYER_SDK_CANCEL("Other:PlayerSDKCancel", "PlayerSDKDelete"),

    /*
     * Deletions initiated by the app
     */

    AUTOMATIC_MARKETPLACE_CHANGE("Automatic:MarketplaceChange", "AppDelete"),
    AUTOMATIC_ORPHANED_USER("Automatic:OrphanedUser", "AppDelete"),
    AUTOMATIC_ORPHANED_FILE("Automatic:OrphanedFile", "AppDelete"),
    AUTOMATIC_INSUFFICIENT_SPACE("Automatic:InsufficientSpace", "AppDelete"),
    AUTOMATIC_FILE_DELETED("Automatic:FileDeleted", "AppDelete"),
    AUTOMATIC_RELEASE_LICENSE("Automatic:ReleaseLicense", "AppDelete"),
    PRS_DELETE("Automatic:DeletedByPRS", "AppDelete"),
    PLAYER_SDK_DIAL_DOWN("Automatic:PlayerSdkDialDown", "PlayerSDKDelete"),
    EMULATED_STORAGE_DIAL_DOWN("Automatic:EmulatedStorageDialDown", "SdkDelete"),

    /*
     * Deletions initiated by Sync
     */

    SYNC_FALLBACK_DELETE("CharonSync:Fallback", "SyncDelete"),
    AUTO_DOWNLOADS_DELETION("CharonSync:AutoDownloads", "SyncDelete"),
    ACEMS_DATA_DELETION("CharonSync:ACEMSData", "SyncDelete"),

    /*
     * End Deletion Causes
     */;

    /**
     * An enum constructor may only read a static field that is a compile-time constant, which this
     * String literal is; making it computed would stop the constructor from compiling.
     */
    private static final String OPERATION_NAME = "DownloadDeletion";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link DeletionCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype (i.e, {User, Automatic, Other}) associated with this cause.
     */
    DeletionCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // String.format would turn a null message into the text "null" instead of failing, so the
        // check is needed here; throwing aborts loading of the whole enum.
        Preconditions.checkNotNull(causeMessage, "causeMessage");

        // Example: USER_INITIATED_LONG_PRESS_DELETE becomes
        // "DownloadDeletion:User:LongPressDelete", with "UserDelete" kept as its subtype.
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
        // Returns the prefixed message rather than the constant name, so renaming a constant
        // leaves reported strings unchanged.
        return getCauseMessage();
    }
}
