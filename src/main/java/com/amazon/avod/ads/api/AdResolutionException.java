package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * This class indicates that the {@link AdBreakInfo} could not be resolved.
 */
public class AdResolutionException extends AdException {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 3768655155336485572L;

    /**
     * Creates a new instance of this exception with no message.
     */
    public AdResolutionException(){
    }

    /**
     * Creates a new instance of this exception with a message.
     *
     * @param message message to associate with this exception.
     * @param cause the previous exception in the exception chain.
     */
    public AdResolutionException(@Nullable String message, @Nullable Throwable cause) {
        // Both arguments may be null, and a null cause leaves the exception chain empty.
        super(message, cause);
    }

    /**
     * Creates a new instance of this exception with a message.
     *
     * @param message message to associate with this exception.
     */
    public AdResolutionException(@Nullable String message) {
        super(message);
    }

    /**
     * Creates a new instance of this exception, caused by another exception.
     *
     * @param cause the previous exception in the exception chain.
     */
    public AdResolutionException(@Nullable Throwable cause) {
        // When cause is non-null, Throwable sets the message to cause.toString().
        super(cause);
    }
}
