package com.amazon.avod.media.error;

import javax.annotation.Nonnull;

/**
 * A mapping of entitlement errors.
 */
public enum EntitlementErrorCode implements MediaErrorCode {
    /**
     * The title has changed but we don't know if it exists or not.
     */
    ENTITLEMENT_CHANGED(0x0000);

    /**
     * The only constant uses 0x0000, the same value as MediaErrorCode.UNKNOWN_ERROR_NUMBER, so
     * reports tell it apart by name.
     */
    private final int mNumber;

    EntitlementErrorCode(final int number) {
        mNumber = number;
    }

    @Nonnull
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
