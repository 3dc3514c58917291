package com.amazon.avod.media.download.internal.db;

import com.amazon.avod.media.download.error.DownloadErrorCode;
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode;
import com.amazon.avod.media.download.error.PurchaseErrorCode;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility methods for translating between {@link MediaErrorCode}s and the {@link String} that is
 * used to store them in the Download database.
 */
public class DownloadErrorUtils {

    /**
     * the default error code that will get returned if a given error code can't be classified properly.
     */
    private static final MediaErrorCode DEFAULT_ERROR = StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR;

    /**
     * get a specific error name from an error code
     */
    public String getErrorName(@Nonnull final MediaErrorCode errorCode) {
        // Throws NullPointerException here rather than deeper in the call.
        Preconditions.checkNotNull(errorCode);
        return errorCode.getName();
    }

    /**
     * get a specific error code from an error name
     */
    public MediaErrorCode fromErrorName(@Nonnull final String errorName) {
        // Families are scanned in this fixed order and the first match wins. If two families share
        // a name, the earlier family is returned. So fromErrorName(getErrorName(c)) returns c only
        // when c is in one of these six families and no earlier family uses its name.
        Preconditions.checkNotNull(errorName);
        // ideally there would be an easy way to store these in a map, rather than looping through
        // them every time.

        for (StandardErrorCode errorCode : StandardErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }
        }

        for (DrmErrorCode errorCode : DrmErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }
        }

        for (ServiceErrorCode errorCode : ServiceErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }

        }

        for (PurchaseErrorCode errorCode : PurchaseErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }
        }

        for (DownloadExecutionErrorCode errorCode : DownloadExecutionErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }
        }

        for (DownloadErrorCode errorCode : DownloadErrorCode.values()) {
            if (errorCode.getName().equals(errorName)) {
                return errorCode;
            }
        }

        // Never returns null: an unrecognized name is logged and mapped to DOWNLOAD_UNKNOWN_ERROR,
        // so the original name is lost on the round trip.
        PlayerDLog.logf("Unable to translate the following error to known error codes, returning default error : " + errorName);
        return DEFAULT_ERROR;
    }
}
