/*
 * Checked exception that carries the response code of a failed network response and an optional
 * source string. The three shorter constructors all funnel into the four-argument one, filling in
 * a null cause, a null source or both. The code is therefore always set, and the source is null
 * unless supplied.
 */
package com.amazon.avod.media.downloadservice.exceptions;

import javax.annotation.Nullable;

public class NetworkResponseException extends Exception
{
    private static final long serialVersionUID = -4845962579019164823L;
    private final int mResponseCode;
    private final String mResponseSource;
    
    public NetworkResponseException(final String message, final int responseCode) {
        this(message, null, responseCode);
    }
    
    public NetworkResponseException(final String message, final int responseCode, final String responseSource) {
        this(message, null, responseCode, responseSource);
    }
    
    public NetworkResponseException(final String message, final Throwable cause, final int responseCode) {
        this(message, cause, responseCode, null);
    }
    
    public NetworkResponseException(final String message, final Throwable cause, final int responseCode, @Nullable final String responseSource) {
        super(message, cause);
        this.mResponseCode = responseCode;
        this.mResponseSource = responseSource;
    }
    
    public int getResponseCode() {
        return this.mResponseCode;
    }
    
    /**
     * Null when the exception was built through a constructor that takes no responseSource
     * argument.
     */
    @Nullable
    public String getResponseSource() {
        return this.mResponseSource;
    }
}
