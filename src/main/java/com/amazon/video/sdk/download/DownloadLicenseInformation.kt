package com.amazon.video.sdk.download

import java.util.Date

interface DownloadLicenseInformation {
    /**
     * Viewing period length in milliseconds.
     */
    fun getViewingTimeMillis(): Long
    /**
     * In the shown implementation, null when the license is missing, has no expiry time, or is not
     * expirable.
     */
    fun getLicenseExpiryMillis(): Long?

    // The date at which the license will expire.
    fun getExpiryDate(): Date

    // The date at which the user's viewing period expires, could be the same as the expiry date.
    fun getViewingEndDate(): Date
    /**
     * Null when no refresh time was supplied.
     */
    fun getLastLicenseRefreshInSecs(): Long?

    // Check whether the download has an expiry time.
    fun getExpirable(): Boolean
    fun isPlayable(): Boolean
    fun isConsumedRental(): Boolean

    // Check whether the download has a license whose viewing clock has not started yet,
    // e.g. downloaded but not yet played.
    fun getHasNonStartedLicenseClock(): Boolean
}
