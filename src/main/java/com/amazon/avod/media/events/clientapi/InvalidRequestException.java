/*
 * Checked exception for failures that retrying will not fix, optionally carrying the object
 * involved: in the client shown, the parsed 4xx response, the MediaReport whose payload could not
 * be gzipped, or null.
 */
package com.amazon.avod.media.events.clientapi;

import javax.annotation.Nullable;

/**
 * Exception when a request is invalid and retrying it would not help.
 */
public class InvalidRequestException extends Exception {

    @Nullable
    private Object mResponseObject;

    public InvalidRequestException(final String message, @Nullable final Object responseObject) {
        super(message);
        mResponseObject = responseObject;
    }

    public InvalidRequestException(final String message, final Throwable cause, @Nullable final Object responseObject) {
        super(message, cause);
        mResponseObject = responseObject;
    }

    @Nullable
    public Object getResponseObject() {
        return mResponseObject;
    }
}
