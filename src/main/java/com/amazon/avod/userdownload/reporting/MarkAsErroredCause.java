/*
 * Lists the reasons a download can be reported as marked errored, each pairing a message with an
 * event subtype that groups causes by origin, such as user, app, QA, player SDK or sync. The
 * constructor builds the message once by prefixing the operation name. The getters and
 * toReportableString return the stored strings without further work, and a null argument makes the
 * enum fail to load.
 */
package com.amazon.avod.userdownload.reporting;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Constants defined for causes of Download Mark as Errored. */
public enum MarkAsErroredCause implements Cause {
    /*
     * User
     */

    MEDIA_EJECTED("User:MediaEjected", "UserMarkAsError"),

    /*
     * Automatic
     */

    AUTOMATIC_PURCHASE_CHARGE_FAILURE("Automatic:PurchaseChargeFailure", "AppMarkAsError"),
    APP_MARK_ERRORED_SYNC_WITH_DRM_STORE("Automatic:SyncDrmStatusWithStore", "AppMarkAsError"),
    APP_MARK_ERRORED_LICENSE_LOST("Automatic:LicenseLost", "AppMarkAsError"),
    PRS_RENDER_UNPLAYABLE("Automatic:PRS:RenderUnplayable", "AppMarkAsError"),
    APP_MARK_ERRORED_AV_MARKETPLACE_CHANGED("Automatic:AvMarketplaceChange", "AppMarkAsError"),

    /*
     * Other
     */

    QA_MARK_ERRORED("Other:QA", "QAMarkAsError"),

    /*
     * Migration
     */

    MIGRATION_ERROR("Automatic:DownloadMigration", "AppMarkAsError"),

    /*
     * PlayerSDK
     */
    PLAYER_SDK_ERROR("Automatic:PlayerSdkError", "PlayerSdkMarkAsError"),

    /*
     * Charon Sync
     */
    SYNC_FALLBACK_DISABLE("Automatic:CharonSync:Fallback", "AppMarkAsError"),
    /**
     * SYNC_FALLBACK_DISABLE above shares the CharonSync message segment but reports under
     * "AppMarkAsError", while the CharonSync causes from here on use "SyncMarkAsError"; a subtype
     * has to be chosen per constant rather than inferred from the message.
     */
    CUSTOMER_LEFT_PRIME_SUBSCRIPTION("Automatic:CharonSync:CustomerLeftPrimeSubscription", "SyncMarkAsError"),
    CUSTOMER_LOST_RENTAL_ENTITLEMENT("Automatic:CharonSync:CustomerLostRentalEntitlement", "SyncMarkAsError"),
    TITLE_LEFT_PRIME("Automatic:CharonSync:TitleLeftPrime", "SyncMarkAsError"),
    CUSTOMER_LEFT_A4K("Automatic:CharonSync:CustomerLeftA4K", "SyncMarkAsError"),
    TITLE_LEFT_A4K("Automatic:CharonSync:TitleLeftA4K", "SyncMarkAsError"),
    CUSTOMER_LEFT_3P("Automatic:CharonSync:CustomerLeft3p", "SyncMarkAsError"),
    TITLE_LEFT_3P("Automatic:CharonSync:TitleLeft3p", "SyncMarkAsError"),
    TITLE_LEFT_FVOD("Automatic:CharonSync:TitleLeftFvod", "SyncMarkAsError"),
    /**
     * The message argument continues on the next line, giving
     * "DownloadMarkAsErrored:Automatic:CharonSync:PurchasedTitleLeftDownloadabilityOrCustomerWasRefunded".
     */
    PURCHASED_TITLE_LEFT_DOWNLOADABILITY_OR_CUSTOMER_WAS_REFUNDED("Automatic:CharonSync:PurchasedTitleLeftDownloadabilityOrCustomerWasRefunded",
            "SyncMarkAsError"),
    CUSTOMER_LOST_UNKNOWN_ENTITLEMENTS("Automatic:CharonSync:CustomerLostUnknownEntitlements", "SyncMarkAsError"),
    CUSTOMER_OR_TITLE_LEFT_A4K("Automatic:CharonSync:CustomerOrTitleLeftA4K", "SyncMarkAsError"),
    TITLE_DISABLED_ON_DEVICE_BUT_RECORDED_IN_DYNAMO("Automatic:CharonSync:TitleDisabledOnDeviceButRecordedInDynamo", "SyncMarkAsError"),;
    /*
     * End Mark as Errored Causes
     */

    private static final String OPERATION_NAME = "DownloadMarkAsErrored";

    private final String mCauseMessage;
    private final String mEventSubType;

    /**
     * Private constructor for {@link MarkAsErroredCause} enum values.
     *
     * @param causeMessage The message describing the cause.
     * @param downloadSubtype The Download subtype (i.e, {User, Automatic, Other}) associated with this cause.
     */
    MarkAsErroredCause(@Nonnull final String causeMessage, @Nonnull final String downloadSubtype) {
        // The check runs before formatting because String.format would render a null message as
        // "null" rather than throw.
        Preconditions.checkNotNull(causeMessage, "causeMessage");

        // Example: MEDIA_EJECTED yields "DownloadMarkAsErrored:User:MediaEjected" with subtype
        // "UserMarkAsError".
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
        // Returns the same string as getCauseMessage, so a report and a direct cause-message read
        // see identical text.
        return getCauseMessage();
    }
}
