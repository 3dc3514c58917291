/*
 * Immutable outcome of a storage operation, created only through the static factories because the
 * constructor is private. A success carries the method and file name with a null error; a failure
 * carries the method, a null file name and optionally the exception.
 */
package com.amazon.pvtelemetryclientsdkjava.storage;

/**
 * Result object for storage operations
 */
public class StorageResult {
    private final boolean success;
    private final String method;
    private final String fileName;
    private final Exception error;
    
    private StorageResult(boolean success, String method, String fileName, Exception error) {
        this.success = success;
        this.method = method;
        this.fileName = fileName;
        this.error = error;
    }
    
    /**
     * Successful storage operation
     */
    public static StorageResult success(String method, String fileName) {
        return new StorageResult(true, method, fileName, null);
    }

    /**
     * Failed storage operation with error
     */
    public static StorageResult failure(String method, Exception error) {
        return new StorageResult(false, method, null, error);
    }

    /**
     * Failed storage operation without specific error
     */
    public static StorageResult failure(String method) {
        // Leaves both the file name and the error null, so isSuccess is the only sign of failure.
        return new StorageResult(false, method, null, null);
    }
    
    public boolean isSuccess() { return success; }
    public String getMethod() { return method; }
    public String getFileName() { return fileName; }
    public Exception getError() { return error; }
}
