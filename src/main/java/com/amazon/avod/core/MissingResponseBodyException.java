package com.amazon.avod.core;

import javax.annotation.Nonnull;

/**
 * The services returns a null response body.
 */
public class MissingResponseBodyException extends AVODRemoteException {
    private static final long serialVersionUID = -3654569731785399101L;

    public MissingResponseBodyException(@Nonnull final String message) {
        // Raised when the body is absent, so no underlying cause is chained.
        super(message, null);
    }
}
