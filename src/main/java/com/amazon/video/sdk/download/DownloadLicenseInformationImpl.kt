/*
 * Answers license questions for one downloaded title from its stored DRM rights. The viewing end
 * date is computed once in init from the license type, and the expiry date returns that same
 * value. Every other getter reads the stored rights again on each call. Because the first-use case
 * adds viewing hours to the clock at construction, an instance keeps the end date from when it was
 * created.
 */
package com.amazon.video.sdk.download

import com.amazon.avod.drm.db.DrmStoredRights
import com.amazon.avod.util.PlayerDLog

import java.util.Date
import java.util.concurrent.TimeUnit

class DownloadLicenseInformationImpl constructor(val drmStoredRights:  com.amazon.avod.drm.db.DrmStoredRights,
                                                 val titleId: String,
                                                 val lastLicenseRefreshSecs: Long? = null)
    : DownloadLicenseInformation
{
    // Assigned exactly once in init; the license type must be one of the four handled cases, or
    // construction throws.
    private var currentViewingEndDate: Date

    init {
        /**
         * Pre-computes the viewing end date at creation time.
         */
        when (drmStoredRights.getLicenseType()) {

            DrmStoredRights.LicenseType.ETERNAL ->
                currentViewingEndDate = Date(Long.MAX_VALUE)

            // Uses the earlier of the hard expiry and now plus viewing hours, e.g. expiry
            // 1,000,000 s gives 1,000,000,000 ms, and 48 viewing hours give now + 172,800,000 ms.
            DrmStoredRights.LicenseType.EXPIRES_AFTER_FIRST_USE ->
                currentViewingEndDate = Date(
                    Math.min(
                        TimeUnit.SECONDS.toMillis(drmStoredRights.expiryTimeInSeconds),
                        (System.currentTimeMillis() + TimeUnit.HOURS.toMillis(drmStoredRights.viewingHours))
                    ))
            DrmStoredRights.LicenseType.FIXED_PERIOD ->
                currentViewingEndDate = Date(TimeUnit.SECONDS.toMillis(drmStoredRights.expiryTimeInSeconds))

            DrmStoredRights.LicenseType.MISSING ->
            {
                PlayerDLog.errorf("DownloadedContentImpl received MISSING license for %s", titleId)
                // A missing license is logged rather than thrown, and gets the earliest possible
                // Date as its end date.
                currentViewingEndDate = Date(Long.MIN_VALUE)
            }
            else ->
                throw IllegalArgumentException(
                    String.format(
                        "DownloadedContentImpl received license in unexpected state %s for %s",
                        drmStoredRights.getLicenseType(), titleId
                    )
                )
        }
    }

    override fun getViewingEndDate(): Date {
        return currentViewingEndDate
    }

    override fun getExpiryDate(): Date {
        return getViewingEndDate()
    }

    override fun getViewingTimeMillis(): Long {
        // Converts hours to milliseconds, e.g. 2 hours give 7,200,000 ms.
        return TimeUnit.HOURS.toMillis(drmStoredRights.viewingHours)
    }

    override fun isPlayable(): Boolean {
        return drmStoredRights.isPlayable
    }

    override fun isConsumedRental(): Boolean {
        return drmStoredRights.licenseType == DrmStoredRights.LicenseType.FIXED_PERIOD
    }

    override fun getLastLicenseRefreshInSecs(): Long? {
        return lastLicenseRefreshSecs;
    }

    override fun getHasNonStartedLicenseClock(): Boolean {
        // True only for first-use licenses whose rights are not yet marked expired.
        return drmStoredRights.licenseType == DrmStoredRights.LicenseType.EXPIRES_AFTER_FIRST_USE
            && drmStoredRights.isExpired == false;
    }

    // Returns null for a missing license, an expiry time of -1, or a non-expirable license;
    // otherwise converts seconds to milliseconds, e.g. 3,600 s give 3,600,000 ms.
    override fun getLicenseExpiryMillis(): Long? {
        if (drmStoredRights.isMissing) {
            return null;
        } else if (drmStoredRights.expiryTimeInSeconds == -1L) {
            return null;
        }
        if (!drmStoredRights.isExpirable) {
            return null;
        }
        return TimeUnit.SECONDS.toMillis(drmStoredRights.expiryTimeInSeconds);
    }

    override fun getExpirable(): Boolean {
        return drmStoredRights.isExpirable
    }
}
