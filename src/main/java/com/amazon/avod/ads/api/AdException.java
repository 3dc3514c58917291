package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * Represents the base class for all Ad Exceptions.
 */
public abstract class AdException extends Exception {
    /**
     * All ad exceptions extend this, so catching AdException handles every subtype. A fixed
     * serialVersionUID keeps serialized instances readable while the class is unchanged.
     */
    private static final long serialVersionUID = -8567668498554490122L;

    /**
     * Creates a new instance with a {@code null} message.
     */
    public AdException() { }

    /**
     * Creates a new instance with a message.
     *
     * @param message the message for this exception.
     * @param cause the exception that caused this exception.
     */
    public AdException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new instance with a message.
     *
     * @param message The message for this exception.
     */
    public AdException(@Nullable final String message) {
        super(message);
    }

    /**
     * Creates a new instance with a {@code null} message and caused by a {@link Throwable}.
     *
     * @param cause The cause of this exception.
     */
    public AdException(@Nullable final Throwable cause) {
        // When cause is non-null, Throwable makes the message cause.toString(), not null.
        super(cause);
    }
}
