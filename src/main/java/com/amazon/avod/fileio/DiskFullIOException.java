package com.amazon.avod.fileio;

/** A DiskFull IOException. */
public class DiskFullIOException extends DiskIOException {
    /**
     * The byte counts are fixed at construction and cannot change afterwards.
     */
    private static final long serialVersionUID = 1L;
    
    private final long mBytesRequested;
    private final long mBytesAvailable;
    
    /** Exception with no additional information. */
    public DiskFullIOException() {
        // Both byte counts use -1 to mean unknown, which is what the getters promise to callers.
        this(-1L, -1L, null);
    }
    
    /** Exception with an informative message. */
    public DiskFullIOException(final String message) {
        this(-1L, -1L, message);
    }
    
    /** Exception with the requested and available bytes. */
    public DiskFullIOException(final long bytesRequested, final long bytesAvailable, final String message) {
        // This class has no constructor that takes a cause, so the original exception is never
        // attached.
        super(message);
        mBytesRequested = bytesRequested;
        mBytesAvailable = bytesAvailable;
    }
    
    /**
     * Return the number of bytes requested at the time of the exception.
     * 
     * @return bytes requested, or -1 if unknown
     */
    public long getBytesRequested() {
        return mBytesRequested;
    }
    
    /** 
     * Return the number of bytes available at the time of the exception.
     * 
     * @return bytes available, or -1 if unknown
     */
    public long getBytesAvailable() {
        return mBytesAvailable;
    }
}
