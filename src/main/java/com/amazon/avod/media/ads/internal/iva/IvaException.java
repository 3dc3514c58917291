package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.IvaTrackingErrorCodes;
import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Exception class for the IVA service.
 */
public class IvaException extends Exception {

    /**
     * Fallback used as both the error code and the error message when nothing more specific is
     * set.
     */
    private static final String GENERIC_ERROR_CODE = "UNKNOWN_IVA_ERROR";

    private MetricParameter mIvaMetricParameter;
    private IvaTrackingErrorCodes mIvaErrorCode;

    /**
     * Wraps a throwable in an IvaException.
     * @param cause exception to be used as the base
     */
    public IvaException(@Nonnull final Exception cause) {
        super(cause);
    }

    public IvaException(@Nonnull final Exception cause, @Nullable final IvaTrackingErrorCodes ivaTrackingErrorCodes) {
        super(cause);
        mIvaErrorCode = ivaTrackingErrorCodes;
    }

    /**
     * Create a new IVA exception with the given metric parameter.
     * @param ivaMetricParameter metric parameter to use as the cause of this exception
     */
    public IvaException(@Nonnull final MetricParameter ivaMetricParameter) {
        // The metric parameter's reportable string becomes the message; getErrorCodeMessage
        // returns the same string, while the error code stays generic.
        super(ivaMetricParameter.toReportableString());
        this.mIvaMetricParameter = ivaMetricParameter;
    }

    /**
     * Create a new IVA exception with the given message.
     * @param message message to use as the cause of this exception
     */
    public IvaException(@Nonnull final String message) {
        super(message);
    }

    /**
     * Create a new IVA exception with the given message and error code.
     * @param message                 message to use as the cause of this exception
     * @param ivaTrackingErrorCodes   tracking error code of this tracking exception
     */
    public IvaException(@Nonnull final String message, @Nullable final IvaTrackingErrorCodes ivaTrackingErrorCodes) {
        super(message);
        mIvaErrorCode = ivaTrackingErrorCodes;
    }

    /**
     * Used to get the error code of this exception.
     * @return a string representing the error code
     */
    @Nonnull
    public String getErrorCode() {
        // Only the two constructors taking IvaTrackingErrorCodes set a code; all others report
        // GENERIC_ERROR_CODE.
        if (mIvaErrorCode == null) {
            return GENERIC_ERROR_CODE;
        }
        return mIvaErrorCode.getErrorCode();
    }

    /**
     * Used to get the error code message of this exception.
     * @return a string representing the error code message
     */
    @Nonnull
    public String getErrorCodeMessage() {
        // Priority is the metric parameter, then the tracking code's message, then the generic
        // code.
        if (mIvaMetricParameter != null) {
            return mIvaMetricParameter.toReportableString();
        }

        if (mIvaErrorCode != null && mIvaErrorCode.getErrorMessage() != null) {
            return mIvaErrorCode.getErrorMessage();
        }

        return GENERIC_ERROR_CODE;
    }

    @Nonnull
    @Override
    public String getMessage() {
        final String superMessage = super.getMessage();

        // A wrapped cause supplies its toString as the message, so this is reached only when a
        // null message was passed.
        if (superMessage == null) {
            return getErrorCodeMessage();
        }
        return superMessage;
    }
}
