/*
 * Carries a tracking error code, a generic message, a detailed message, an optional URI for
 * reporting the error and an optional root cause. It extends XmlPullParserException, so it can
 * pass through parser methods that already declare that exception. Its detailed message is also
 * handed to the superclass as the exception message.
 */
package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.IvaTrackingErrorCodes;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParserException;

public class IvaVastException extends XmlPullParserException {

    private final IvaTrackingErrorCodes mIvaVastErrorCode;
    private final String mErrorMessage;
    private final String mGenericErrorMessage;

    // A URI to report the error
    private final URI mErrorUri;

    /**
     * Kept in its own field and read through getRootCause; it is not handed to the superclass.
     */
    private final Throwable mRootCause;

    public IvaVastException(@Nonnull final IvaTrackingErrorCodes errorCode,
                            @Nonnull final String genericMessage,
                            @Nonnull final String errorMessage,
                            @Nullable final URI errorUri,
                            @Nullable final Throwable rootCause) {
        // The super call must come first, so the null checks below run after it. A null error code
        // or message still ends in a NullPointerException.
        super(errorMessage);
        this.mIvaVastErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
        this.mErrorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage");
        this.mGenericErrorMessage = Preconditions.checkNotNull(genericMessage, "genericMessage");
        this.mErrorUri = errorUri;
        this.mRootCause = rootCause;
    }

    public IvaVastException(@Nonnull final IvaTrackingErrorCodes errorCode,
                            @Nonnull final String genericMessage,
                            @Nonnull final String errorMessage,
                            @Nullable final URI errorUri) {
        this(errorCode, genericMessage, errorMessage, errorUri, null);
    }

    @Nonnull
    public IvaTrackingErrorCodes getErrorCode() {
        return mIvaVastErrorCode;
    }

    @Nonnull
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Nonnull
    public String getGenericErrorMessage() {
        return mGenericErrorMessage;
    }

    @Nullable
    public URI getErrorUri() {
        return mErrorUri;
    }

    @Nullable
    public Throwable getRootCause() {
        return mRootCause;
    }
}
