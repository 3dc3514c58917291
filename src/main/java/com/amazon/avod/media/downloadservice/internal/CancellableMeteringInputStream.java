/*
 * Wraps a download's input stream so that each successful read adds to a local byte count and
 * feeds the same count into a shared statistics builder. Each such read also notifies the download
 * listener with a fresh statistics snapshot and the expected stream length. A volatile cancel flag
 * lets another thread stop the stream, after which the next read throws an IOException. At
 * construction, if the stream supports mark and reset, it peeks at the first two bytes to record
 * whether the body starts with the gzip signature.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

public class CancellableMeteringInputStream extends FilterInputStream
{
    protected final DownloadListener mDownloadListener;
    protected final DownloadStatistics.DownloadStatisticsBuilder mDownloadStatisticsBuilder;
    protected final long mInputStreamLength;
    protected final DownloadRequest mDownloadRequest;
    private static final int GZIP_COMPRESSED_DATA_FIRST_BYTE_SIGNATURE = 31;
    private static final int GZIP_COMPRESSED_DATA_SECOND_BYTE_SIGNATURE = 139;
    private static final int BYTES_TO_READ_FOR_GZIP_COMPRESSION_VALIDATION = 2;
    protected final boolean mIsGzipCompressed;
    protected long mBytesProcessed;
    /**
     * Volatile so that a cancel from another thread is seen by the reading thread without locking.
     */
    protected volatile boolean mIsCancelled;
    
    public CancellableMeteringInputStream(@Nonnull final DownloadListener downloadListener, @Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics.DownloadStatisticsBuilder downloadStatisticsBuilder, @Nonnull final InputStream inputStream, final long inputStreamLength) {
        super(Preconditions.checkNotNull(inputStream, "inputStream"));
        this.mBytesProcessed = 0L;
        this.mIsCancelled = false;
        this.mDownloadListener = Preconditions.checkNotNull(downloadListener, "downloadListener");
        this.mDownloadRequest = Preconditions.checkNotNull(downloadRequest, "downloadRequest");
        this.mDownloadStatisticsBuilder = Preconditions.checkNotNull(downloadStatisticsBuilder, "downloadStatisticsBuilder");
        this.mInputStreamLength = inputStreamLength;
        // Runs after super has stored the stream. It depends on reset so the peeked bytes are
        // still delivered to later reads, and because they are read from the raw stream they are
        // not counted.
        this.mIsGzipCompressed = this.isGzipCompressed(inputStream);
    }
    
    @Override
    public int read() throws IOException {
        if (this.mIsCancelled) {
            throw new IOException("Calling read operation after the stream has been cancelled.");
        }
        final int bytesRead = super.read();
        // End of stream is returned as is, without counting or notifying.
        if (bytesRead == -1) {
            return -1;
        }
        ++this.mBytesProcessed;
        this.mDownloadStatisticsBuilder.onBytesProcessed(1L);
        // A new snapshot is built on every call, so single-byte reads notify the listener once per
        // byte.
        this.mDownloadListener.onDownloadProgress(this.mDownloadRequest, this.mDownloadStatisticsBuilder.build(), this.mInputStreamLength);
        return bytesRead;
    }
    
    @Override
    public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        if (this.mIsCancelled) {
            throw new IOException("Calling read operation after the stream has been cancelled.");
        }
        final int bytesRead = super.read(buffer, byteOffset, byteCount);
        if (bytesRead == -1) {
            return -1;
        }
        this.mBytesProcessed += bytesRead;
        this.mDownloadStatisticsBuilder.onBytesProcessed(bytesRead);
        this.mDownloadListener.onDownloadProgress(this.mDownloadRequest, this.mDownloadStatisticsBuilder.build(), this.mInputStreamLength);
        return bytesRead;
    }
    
    public long getBytesProcessed() {
        return this.mBytesProcessed;
    }
    
    public boolean isCancelled() {
        return this.mIsCancelled;
    }
    
    public boolean isGzipCompressed() {
        return this.mIsGzipCompressed;
    }
    
    public void cancel() {
        this.mIsCancelled = true;
    }
    
    private boolean isGzipCompressed(final InputStream inputStream) {
        // Streams without mark support are reported as not compressed instead of being read,
        // because their bytes could not be put back.
        if (inputStream == null || !inputStream.markSupported()) {
            return false;
        }
        try {
            inputStream.mark(2);
            final int firstByte = inputStream.read();
            final int secondByte = inputStream.read();
            inputStream.reset();
            return firstByte == 31 && secondByte == 139;
        }
        catch (IOException ioException) {
            PlayerDLog.warnf("Encountered IOException while checking for Gzip compression: %s", ioException);
            return false;
        }
    }
}
