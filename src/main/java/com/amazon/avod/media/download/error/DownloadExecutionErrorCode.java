/*
 * Lists download execution failures as named codes with numbers. Every constant except
 * RESUME_POINT_UNAVAILABLE carries 0, so reports should key on the name that getName and
 * toReportableString return.
 */
package com.amazon.avod.media.download.error;

import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

/**
 * Error used to report when downloading has issue
 */
public enum DownloadExecutionErrorCode implements MediaErrorCode {
    NOT_READY_TO_WATCH(0),
    MISSING_ASSET_ID(0),
    BAD_DRM_RECORD(0),
    MISSING_DRM_RECORD(0),
    MISSING_DASH_METADATA(0),
    RESUME_POINT_UNAVAILABLE(7015),
    ERRORED_DOWNLOAD_NOT_PLAYABLE(0);

    /**
     * Set once in the enum constructor from each constant's argument.
     */
    private final int mNumber;

    DownloadExecutionErrorCode(final int number) {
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
