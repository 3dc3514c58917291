/*
 * Checked exception for a socket connection failure, always built with both a message and a cause.
 */
package com.amazon.avod.media.downloadservice.exceptions;

public class NetworkSocketConnectionException extends Exception
{
    public NetworkSocketConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
