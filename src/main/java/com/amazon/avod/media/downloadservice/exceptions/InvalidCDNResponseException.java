/*
 * Checked exception for an unacceptable CDN response; the message-only constructor delegates with
 * a null cause.
 */
package com.amazon.avod.media.downloadservice.exceptions;

public class InvalidCDNResponseException extends Exception
{
    public InvalidCDNResponseException(final String message) {
        this(message, null);
    }
    
    public InvalidCDNResponseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
