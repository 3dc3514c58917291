package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * Exception stating that there has been an Http network failure.
 */
public class AdNetworkException extends AdException {
    /**
     * Thrown by the beacon sends in AdBreakInfo and Beacon. A fixed serialVersionUID keeps
     * serialized instances compatible.
     */
    private static final long serialVersionUID = 588721250965863821L;

    /**
     * Creates a new instance of this class.
     */
    public AdNetworkException() { }

    /**
     * Creates a new instance of this class with a message about the exception.
     *
     * @param message The message about the exception.
     */
    public AdNetworkException(@Nullable final String message) {
        super(message);
    }

    /**
     * Creates a new instance of this class caused by another {@link Throwable}.
     *
     * @param cause The other throwable that caused this exception.
     */
    public AdNetworkException(@Nullable final Throwable cause) {
        // When cause is non-null, the message becomes cause.toString().
        super(cause);
    }

    /**
     * Creates a new instance of this class with the message and the {@link Throwable} that caused it.
     *
     * @param message The message about the exception.
     * @param cause The other throwable that caused this exception.
     */
    public AdNetworkException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }
}
