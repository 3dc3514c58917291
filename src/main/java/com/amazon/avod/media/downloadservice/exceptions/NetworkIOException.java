/*
 * Checked exception for network input/output failures; the single-argument constructor passes a
 * null cause to the two-argument one.
 */
package com.amazon.avod.media.downloadservice.exceptions;

public class NetworkIOException extends Exception
{
    private static final long serialVersionUID = -1356544664513265387L;
    
    public NetworkIOException(final String message) {
        this(message, null);
    }
    
    public NetworkIOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
