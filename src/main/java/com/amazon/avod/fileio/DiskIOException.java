package com.amazon.avod.fileio;

import java.io.IOException;

/**
 * A wrapped checked exception for File IO.  Usually these are to be wrapped around {@link IOException}s.
 */
public class DiskIOException extends IOException {

    private static final long serialVersionUID = 1L;
    
    /** Exception with a message. */
    public DiskIOException(final String message) {
        super(message);
    }

    /** Exception wrapping a cause. */
    public DiskIOException(final Throwable cause) {
        // IOException takes its detail message from cause.toString(), so the original exception is
        // kept both as the cause and as the message.
        super(cause);
    }
    
    /** Exception with a message and cause. */
    public DiskIOException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
