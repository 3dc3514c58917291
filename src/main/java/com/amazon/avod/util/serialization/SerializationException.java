/*
 * A checked exception that carries a message and the underlying failure, raised by the
 * serialization helpers.
 */
package com.amazon.avod.util.serialization;

/**
 * Thrown when an object cannot be serialized or deserialized.
 */
public class SerializationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SerializationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
