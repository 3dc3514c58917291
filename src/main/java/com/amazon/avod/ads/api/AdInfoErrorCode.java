/*
 * Maps each ad-level error kind to a fixed integer read back through getErrorCode, and the
 * hundreds digit groups the kinds: 1xx document parsing, 2xx player expectations, 3xx wrappers,
 * 4xx linear media, 5xx non-linear, 6xx companions.
 */
package com.amazon.avod.ads.api;

/** Error codes from the VAST spec used to report ad errors. */
public enum AdInfoErrorCode {

    XML_PARSING_ERROR(100),
    VAST_SCHEMA_VALIDATION_ERROR(101),
    VAST_VERSION_NOT_SUPPORTED(102),
    AD_TYPE_UNSUPPORTED(200),
    PLAYER_EXPECTING_DIFFERENT_LINEARITY(201),
    PLAYER_EXPECTING_DIFFERENT_DURATION(202),
    PLAYER_EXPECTING_DIFFERENT_SIZE(203),
    GENERAL_WRAPPER_ERROR(300),
    WRAPPER_HTTP_TIMEOUT(301),
    WRAPPER_LIMIT_REACHED(302),
    NO_ADS_AFTER_FOLLOWING_WRAPPER(303),
    GENERAL_LINEAR_ERROR(400),
    MEDIA_FILE_NOT_FOUND(401),
    MEDIA_FILE_URI_TIMEOUT(402),
    MEDIA_FILE_NOT_SUPPORTED(403),
    /**
     * No constant holds 404, so this one follows 403 directly.
     */
    MEDIA_FILE_DISPLAY_PROBLEM(405),
    GENERAL_NONLINEAR_ERROR(500),
    NONLINEAR_DIMENSIONS_PROBLEM(501),
    NONLINEAR_FETCH_PROBLEM(502),
    NONLINEAR_NOT_SUPPORTED(503),
    GENERAL_COMPANION_ADS_ERROR(600),
    COMPANION_ADS_DIMENSIONS_PROBLEM(601),
    COMPANION_ADS_REQUIRED_BUT_NOT_DISPLAYABLE(602),
    COMPANION_ADS_FETCH_PROBLEM(603),
    COMPANION_ADS_RESOURCE_NOT_SUPPORTED(604),
    /**
     * The 9xx range holds the catch-all and VPAID codes, and 900 is also the value of
     * AdBreakErrorCode.UNDEFINED_ERROR.
     */
    UNDEFINED_ERROR(900),
    GENERAL_VPAID_ERROR(901);

    /**
     * Final, so each constant's code stays fixed after construction.
     */
    private final int mErrorCode;

    private AdInfoErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Returns the error code that corresponds to this enum.
     *
     * @return the error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
