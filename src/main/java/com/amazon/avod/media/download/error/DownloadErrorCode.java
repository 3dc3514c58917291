/*
 * Lists download failure codes, each paired with a number from getNumber. Several constants share
 * 0, so the number alone cannot tell them apart; getName and toReportableString both return the
 * constant's name.
 */
package com.amazon.avod.media.download.error;

import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

/**
 * The list of error codes for Download errors.
 */
public enum DownloadErrorCode implements MediaErrorCode {
    DISK_FULL(0),
    INTERNAL_DISK_FULL(4067),
    EXTERNAL_DISK_FULL(4068),
    INTERNAL_STORAGE_NOT_WRITABLE(4072),
    EXTERNAL_STORAGE_NOT_WRITABLE(4073),
    NO_SERVER_ENTITLEMENTS(0),
    AV_MARKETPLACE_CHANGE(0),
    DOWNLOAD_STALLED(4018);

    /**
     * Fixed per constant by its declaration.
     */
    private final int mNumber;
    
    private DownloadErrorCode(final int number) {
        mNumber = number;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public int getNumber() {
        return mNumber;
    }


    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
