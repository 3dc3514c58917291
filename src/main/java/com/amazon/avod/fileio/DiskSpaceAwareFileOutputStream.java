package com.amazon.avod.fileio;

import com.google.common.base.Preconditions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A super class around any {@link FileOutputStream} that throws {@link DiskFullIOException}s when the storage
 * device is running low on space.
 */
public class DiskSpaceAwareFileOutputStream extends OutputStream {
    
    /** The wrapped output stream. 
     * Internal supporting implementations to access the stream. */
    protected final OutputStream mOutputStream;
    
    /** The path to where the file is being written.
     * Internal supporting implementations to access the output file path. */
    protected final String mFilePath;
    
    /**
     * Instantiates a new {@link DiskSpaceAwareFileOutputStream} from a {@link FileOutputStream}.
     */
    public DiskSpaceAwareFileOutputStream(final FileOutputStream outputStream, final String filePath) {
        // Only the stream is checked here. filePath is read only after a write fails, when it is
        // used to look up disk space.
        Preconditions.checkNotNull(outputStream, "Null outputStream");
        mFilePath = filePath;
        mOutputStream = outputStream;
    }

    @Override
    public void close() throws DiskIOException {
        try {
            mOutputStream.close();
        } catch (final DiskIOException e) {
            // A DiskIOException, including a DiskFullIOException, is rethrown as it is so that its
            // subtype and byte counts survive.
            throw e;
        } catch (final IOException e) {
            // Only the message is carried over, and the original exception is not attached as the
            // cause.
            throw new DiskIOException(e.getMessage());
        }
        
    }

    @Override
    public void flush() throws DiskIOException {
        try {
            mOutputStream.flush();
        } catch (final DiskIOException e) {
            throw e;
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }
    

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        try {
            mOutputStream.write(buffer);
        } catch (final IOException e) {
            // parseRethrowFileWriteIOException always throws, so a failed write never returns
            // normally. The buffer length is the size compared against free space.
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, (long) buffer.length);
        }

    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        try {
            mOutputStream.write(buffer, offset, count);
        } catch (final IOException e) {
            // Only count bytes are compared against free space, not the whole buffer length.
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, (long) count);
        }
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        try {
            mOutputStream.write(oneByte);
        } catch (final IOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, 1L);
        }
    }
    
}
