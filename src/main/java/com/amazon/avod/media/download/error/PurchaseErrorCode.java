/*
 * Lists purchase failure codes; both constants carry the number 0, so only the name, returned by
 * getName and toReportableString, tells them apart.
 */
package com.amazon.avod.media.download.error;

import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

/**
 * The list of error codes for Purchase errors.
 */
public enum PurchaseErrorCode implements MediaErrorCode {
    PURCHASE_CHARGE_ERROR(0),
    GENERIC_PURCHASE_ERROR(0);

    private final int mNumber;

    private PurchaseErrorCode(final int number) {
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
