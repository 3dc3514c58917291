package com.amazon.avod.media.events.clientapi;

/**
 * Thrown if a request could not be completed successfully, but a retry could succeed.
 */
public class ServerResponseException extends Exception {
    /**
     * Thrown for non-4xx statuses and for failures without an HTTP status.
     */
    public ServerResponseException(final String message) {
        super(message);
    }

    public ServerResponseException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
