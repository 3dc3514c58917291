/*
 * Lists the ad-break error kinds, each carrying the integer that getErrorCode returns.
 */
package com.amazon.avod.ads.api;

public enum AdBreakErrorCode {

    UNDEFINED_ERROR(900),
    VMAP_SCHEMA_ERROR(1000),
    VMAP_VERSION_UNSUPPORTED(1001),
    VMAP_PARSING_ERROR(1002),
    ADBREAK_TYPE_UNSUPPORTED(1003),
    GENERAL_DOCUMENT_ERROR(1004),
    TEMPLATE_TYPE_UNSUPPORTED(1005),
    DOCUMENT_EXTRACTION_ERROR(1006),
    DOCUMENT_RETRIVAL_TIMEOUT(1007),
    DOCUMENT_RETRIVAL_ERROR(1008);

    /**
     * Set once per constant by the constructor; DOCUMENT_RETRIVAL_TIMEOUT, for example, holds
     * 1007.
     */
    private int mErrorCode;

    private AdBreakErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Get the error code.
     *
     * @return the error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

}
