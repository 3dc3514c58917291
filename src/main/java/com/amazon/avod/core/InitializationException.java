package com.amazon.avod.core;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Exception thrown when any initialization error has occurred.
 */
public class InitializationException extends Exception {

    /**
     * Both constructors reject a null code, so callers can use getErrorCode without a null check.
     */
    @Nonnull
    private final InitializationErrorCode mErrorCode;

    /**
     * Constructs a new <code>InitializationException</code> with the specified detail message and 
     * initialization error code.
     * 
     * @param errorCode
     *            The initialization error code.
     * @param message
     *            The detail message associated with this exception.
     */
    public InitializationException(@Nonnull final InitializationErrorCode errorCode,
            @Nonnull final String message) {
        // Java requires super() first, so a null errorCode still throws NullPointerException,
        // after the message is stored.
        super(message);
        
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }
    
    /**
     * Constructs a new <code>InitializationException</code> with the specified detail message, initialization
     * error code, and cause.
     * 
     * @param errorCode
     *            The initialization error code.
     * @param message
     *            The detail message associated with this exception.
     * @param cause
     *            The cause of the error.
     */
    public InitializationException(@Nonnull final InitializationErrorCode errorCode,
            @Nonnull final String message, @Nonnull final Exception cause) {
        super(message, cause);
        
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }
    
    /**
     * @return The initialization error code associated with the exception.
     */
    @Nonnull
    public InitializationErrorCode getErrorCode() {
        return mErrorCode;
    }
}
