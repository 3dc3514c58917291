package com.amazon.avod.http;

import javax.annotation.Nonnull;

/**
 * Checked exception thrown when a request cannot be built.
 */
public class RequestBuildException extends Exception {
    /**
     * Changing this breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 2141105991277828881L;

    /**
     * Create a new {@link RequestBuildException} with the given message.
     *
     * @param message message describing the problem occurred while building HTTP request
     */
    public RequestBuildException(@Nonnull final String message) {
        super(message);
    }

    /**
     * Create a new {@link RequestBuildException} with the given throwable cause.
     *
     * @param cause cause for {@link RequestBuildException}
     */
    public RequestBuildException(final Throwable cause) {
        super(cause);
    }
}
