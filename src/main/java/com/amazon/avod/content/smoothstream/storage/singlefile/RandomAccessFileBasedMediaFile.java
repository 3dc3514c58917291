/*
 * Stores media byte ranges in one local file through a RandomAccessFile, so fragments can be
 * written and read back at any offset. newInstance creates missing parent folders, opens the file
 * read-write and may set its length in advance. put copies a stream into a range using pooled 256
 * KB buffers, get reads a range into a new ByteBuffer, and close releases the file. Each seek and
 * the read or write after it run under the lock on the shared RandomAccessFile, because they share
 * one file pointer.
 */
package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.backgrounddownload.SingleFileDownloadConfig;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.inject.Provider;

public class RandomAccessFileBasedMediaFile implements MediaFile {
    private static final int READ_BUFFER_POOL_INITIAL_SIZE = 2;

    /**
     * 256 KB, that is 262144 bytes per pooled buffer.
     */
    private static final int BUFFER_SIZE_IN_BYTES = (int)DataUnit.KILOBYTES.toBytes(256);

    @Nonnull
    private final RandomAccessFile mRandomAccessFile;

    /**
     * Holds buffers for put, which releases each one in its finally block.
     */
    private final SurgingResourcePool<byte[]> mBufferPool = new ReadBufferPool(READ_BUFFER_POOL_INITIAL_SIZE);

    RandomAccessFileBasedMediaFile(@Nonnull final RandomAccessFile randomAccessFile) {
        Preconditions.checkNotNull(randomAccessFile, "randomAccessFile");
        mRandomAccessFile = randomAccessFile;
    }

    /**
     * filePath must be non-null and fileSize non-negative; storageHelper is dereferenced without a
     * check.
     */
    public static RandomAccessFileBasedMediaFile newInstance(@Nonnull final String filePath,
                                                             @Nonnegative final long fileSize,
                                                             final StorageHelper storageHelper) throws IOException {
        Preconditions.checkNotNull(filePath, "filePath");
        Preconditions.checkArgument(fileSize >= 0, "file size should not be negative");

        final File fileToCreate = new File(filePath);
        final File fileParent = fileToCreate.getParentFile();
        if (!fileParent.exists()) {
            if (!fileParent.mkdirs()) {
                throw new IOException("Cannot create parent folder(s)");
            }
        }
        final RandomAccessFile randomAccessFile = new RandomAccessFile(fileToCreate, "rw");

        /* Preallocate the file to its full size unless it lies on external storage */
        final File createdFile = new File(filePath);
        // True when the file's canonical path starts with the canonical path of either external
        // download directory that is present, so relative or linked forms of the same path still
        // match.
        final boolean isEitherExternalPath =
                ((storageHelper.getExternalDownloadDir().isPresent() &&
                        createdFile.getCanonicalPath().startsWith(storageHelper.getExternalDownloadDir().get().getCanonicalPath())) ||
                 (storageHelper.getExternalPlaybackDownloadDir().isPresent() &&
                        createdFile.getCanonicalPath().startsWith(storageHelper.getExternalPlaybackDownloadDir().get().getCanonicalPath())));
        // The length is set only when getFasterSdCardDownload is on, the file is not external, and
        // the current length differs, so reopening a file that already has the right size leaves
        // it untouched.
        if (SingleFileDownloadConfig.getInstance().getFasterSdCardDownload() &&
            !isEitherExternalPath &&
            fileSize != randomAccessFile.length()) {
                randomAccessFile.setLength(fileSize);
        }

        return new RandomAccessFileBasedMediaFile(randomAccessFile);
    }

    @Override
    public void put(final InputStream stream, final ByteRange byteRange) throws IOException, ContentException {
        // Example: for a range starting at 1000 with 300000 bytes, a first read of 262144 bytes is
        // written at 1000, leaving the offset at 263144 and 37856 bytes still to write.
        long writeOffset = byteRange.getStart();
        int bytesToWrite = (int)byteRange.getSizeBytes();

        final byte[] buffer = mBufferPool.requestResource();
        try {
            int bytesRead;
            // Reads until the stream ends and writes each chunk at the running offset.
            while ((bytesRead = stream.read(buffer)) != -1) {
                // synchronized on the file to ensure integrity
                synchronized (mRandomAccessFile) {
                    mRandomAccessFile.seek(writeOffset);
                    try {
                        mRandomAccessFile.write(buffer, 0, bytesRead);
                    } catch (IOException e) {
                        // Only a failed write is reported as DISK_FULL; a failing seek propagates
                        // as a plain IOException.
                        throw new ContentException(ContentException.ContentError.DISK_FULL, e);
                    }

                    bytesToWrite -= bytesRead;
                    writeOffset += bytesRead;
                }
            }

            // The count must end at exactly zero; a stream that ends early leaves it positive, and
            // this throws.
            if (bytesToWrite != 0) {
                throw new IOException(String.format(Locale.US, "Could not write the whole fragment into file."));
            }
        } finally {
            mBufferPool.releaseResource(buffer);
        }
    }

    @Override
    public ByteBuffer get(final ByteRange byteRange) throws IOException {
        // The range size is cast to int; the backing array is filled in place and the position
        // stays at 0, so the caller reads from the start.
        ByteBuffer output = ByteBuffer.allocate((int) byteRange.getSizeBytes());
        byte[] bytes = output.array();
        // synchronized on the file to ensure integrity
        synchronized (mRandomAccessFile) {
            mRandomAccessFile.seek(byteRange.getStart());
            // Throws EOFException if the file ends before the range is filled.
            mRandomAccessFile.readFully(bytes);
        }
        return output;
    }

    @Override
    public void close() throws IOException {
        // synchronized on the file to ensure integrity
        synchronized (mRandomAccessFile) {
            // Holding the lock makes close wait for any get, or put chunk, that is in progress.
            mRandomAccessFile.close();
        }
    }

    private static class ReadBufferPool extends SurgingResourcePool<byte[]> {
        public ReadBufferPool(int initialSize) {
            // Each buffer the pool creates is a new array of BUFFER_SIZE_IN_BYTES.
            super(initialSize, new Provider<byte[]>() {
                @Override
                public byte[] get() {
                    return new byte[BUFFER_SIZE_IN_BYTES];
                }
            });
        }
    }
}
