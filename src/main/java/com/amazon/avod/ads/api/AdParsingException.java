package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * Indicates that an ad response could not be parsed.
 */
public class AdParsingException extends AdException {
    /**
     * Declared by AdBreakInfo.retrieveAdInfo. A fixed serialVersionUID keeps serialized instances
     * compatible.
     */
    private static final long serialVersionUID = -1548658059561864572L;

    /**
     * Creates a new instance of this class.
     */
    public AdParsingException() { }

    public AdParsingException(@Nullable final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }

    public AdParsingException(@Nullable final String message) {
        super(message);
    }

    /**
     * A non-null cause supplies the message through cause.toString().
     */
    public AdParsingException(@Nullable final Throwable cause) {
        super(cause);
    }
}
