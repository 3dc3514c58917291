/*
 * Checked exception signalling that no data connection is available; its four constructors mirror
 * Exception's, accepting a message, a cause, both or neither.
 */
package com.amazon.avod.media.downloadservice.exceptions;

public class NoDataConnectionException extends Exception
{
    private static final long serialVersionUID = 369727815986129370L;
    
    /**
     * Leaves both message and cause null.
     */
    public NoDataConnectionException() {
    }
    
    public NoDataConnectionException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public NoDataConnectionException(final String detailMessage) {
        super(detailMessage);
    }
    
    public NoDataConnectionException(final Throwable throwable) {
        super(throwable);
    }
}
