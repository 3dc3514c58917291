/*
 * Checked exception for a cancelled task; each constructor passes its optional message and cause
 * straight to Exception.
 */
package com.amazon.bolthttp;

import javax.annotation.Nullable;

/**
 * Exception thrown when a task is cancelled.
 */
public class CancelledException extends Exception {
    public CancelledException(@Nullable final String detailMessage) {
        super(detailMessage);
    }
    
    public CancelledException(@Nullable final String detailMessage, @Nullable final Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    /**
     * Exception derives the message from the cause's toString, or leaves it null when the cause is
     * null.
     */
    public CancelledException(@Nullable final Throwable throwable) {
        super(throwable);
    }
}
