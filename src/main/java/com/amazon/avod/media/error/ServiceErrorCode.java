/*
 * Lists service-side media error codes, each with a fixed pMET number. Many constants share
 * 0x0000, the same value as MediaErrorCode.UNKNOWN_ERROR_NUMBER, so only the name tells those
 * apart.
 */
package com.amazon.avod.media.error;

import javax.annotation.Nonnull;

/**
 * This enum (MediaErrorCode) represents the Service Error codes.
 */
public enum ServiceErrorCode implements MediaErrorCode {
    SERVICE_ERROR(0x0000),
    URL_ERROR(0x0000),
    DOWNLOAD_NOT_OWNED(0x0000),
    /**
     * The rental, purchase and non-TVOD variants get distinct numbers. 0xFFB also appears on the
     * rental-expiry codes in DrmErrorCode.
     */
    DOWNLOAD_NOT_OWNED_RENTAL(0xFFB),
    DOWNLOAD_NOT_OWNED_PURCHASE(0xFFC),
    DOWNLOAD_NOT_OWNED_NON_TVOD(0xFFA),
    NO_AVAILABLE_DOWNLOAD_RIGHTS(0x0000),
    /**
     * The uppercase 0X prefix is the same hexadecimal literal form as 0x.
     */
    NO_AVAILABLE_DOWNLOAD_RIGHTS_RENTAL(0X1C2C),
    NO_AVAILABLE_DOWNLOAD_RIGHTS_PRIME(0X1C38),
    NO_AVAILABLE_DOWNLOAD_RIGHTS_PURCHASE(0X1C2D),
    NO_AVAILABLE_DOWNLOAD_RIGHTS_SUBSCRIPTION(0X1C2E),
    NO_AVAILABLE_ONLINE_STREAMS(0x0000),
    DEVICE_LIMIT_REACHED(0x0000),
    INVALID_GEO_IP(0x11FA),
    TEMPORARILY_UNAVAILABLE(0x0000),
    CONCURRENCY_OFFLINE_ERROR(0x0000),
    HTTP_PROXY_ERROR(0x0000),
    GAME_BLACKOUT(0x0000),
    LOWER_TIER_CONCURRENCY_LIMIT(0X1B7C),
    LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED(0X1B7F),
    MISSING_PLAYBACK_ENVELOPE(0x0000),
    EXPIRED_PLAYBACK_ENVELOPE(0x0000),
    INVALID_PLAYBACK_ENVELOPE(0x0000),

    /**
     * asset can't be played because the user hasn't noted privacy consent yet
     */
    PRIVACY_CONSENT_EXPIRED(0x0000),
    ;
    private final int mNumber;

    ServiceErrorCode(final int number) {
        mNumber = number;
    }

    @Nonnull
    @Override
    public String getName() {
        // Returns the constant's declared name, so renaming a constant changes what is reported.
        return name();
    }

    @Override
    public int getNumber() {
        return mNumber;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // Matches getName, so the reported string and the name are always the same.
        return name();
    }
}
