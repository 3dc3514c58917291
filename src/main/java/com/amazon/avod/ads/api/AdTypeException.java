package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * Indicates that the Ad play head has reached an incompatible Ad.
 */
public class AdTypeException extends AdException {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the class is unchanged.
     */
    private static final long serialVersionUID = -5395880860351914228L;

    /**
     * Creates a new instance of this exception with no message.
     */
    public AdTypeException() {
    }

    /**
     * Creates a new instance of this exception with a message and the previous exception in the chain.
     *
     * @param message message for the exception.
     * @param cause A previous exception in the chain.
     */
    public AdTypeException(@Nullable final String message, @Nullable final Throwable cause) {
        // Both arguments may be null, and a null cause leaves the exception chain empty.
        super(message, cause);
    }

    /**
     * Creates a new instance of this exception with a message.
     *
     * @param message message for the exception.
     */
    public AdTypeException(@Nullable final String message) {
        super(message);
    }

    /**
     * Creates a new instance of this exception from another an exception.
     *
     * @param cause the previous exception in the chain.
     */
    public AdTypeException(@Nullable final Throwable cause) {
        // When cause is non-null, Throwable sets the message to cause.toString().
        super(cause);
    }
}
