/*
 * A checked exception carrying only a message and no cause, so callers of validate must catch or
 * declare it.
 */
package com.amazon.avod.content.smoothstream.manifest.validation;

/**
 * Thrown by a {@link ManifestValidator} for a manifest that can't be played.
 */
public class ManifestValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ManifestValidationException(final String message) {
        super(message);
    }
}
