/*
 * Extends the metering stream to limit how often the listener hears about progress on bulk reads.
 * Every read counts its bytes, but they are held in a pending total. The first read notifies at
 * once and starts a stopwatch. Later reads flush the pending total to the builder and notify only
 * when more than the threshold has elapsed, the stream has ended, or the counted bytes have
 * reached the expected length; the stopwatch then restarts.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.threading.Tickers;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class CancellableThrottledMeteringInputStream extends CancellableMeteringInputStream
{
    private final InputStream mInputStream;
    private final long mTimeThresholdMillis;
    private final Stopwatch mStopwatch;
    /**
     * Bytes read since the last notification that have not yet been added to the statistics
     * builder.
     */
    private long mTemporaryBytesProcessed;
    
    /**
     * Package-visible so that a custom Ticker can drive the stopwatch; the public constructor uses
     * the platform ticker.
     */
    CancellableThrottledMeteringInputStream(@Nonnull final DownloadListener downloadListener, @Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics.DownloadStatisticsBuilder downloadStatisticsBuilder, @Nonnull final InputStream inputStream, final long inputStreamLength, final long timeThresholdMillis, final Ticker ticker) {
        super(downloadListener, downloadRequest, downloadStatisticsBuilder, inputStream, inputStreamLength);
        this.mTemporaryBytesProcessed = 0L;
        this.mInputStream = Preconditions.checkNotNull(inputStream, "inputStream");
        // The length must be positive here, unlike in the base class, which accepts any value.
        Preconditions.checkArgument(inputStreamLength > 0L, "inputStreamLength");
        Preconditions.checkArgument(timeThresholdMillis > 0L, "timeThresholdMillis");
        this.mTimeThresholdMillis = timeThresholdMillis;
        this.mStopwatch = Stopwatch.createUnstarted(ticker);
    }
    
    public CancellableThrottledMeteringInputStream(@Nonnull final DownloadListener downloadListener, @Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics.DownloadStatisticsBuilder downloadStatisticsBuilder, @Nonnull final InputStream inputStream, final long inputStreamLength, final long timeThresholdMillis) {
        this(downloadListener, downloadRequest, downloadStatisticsBuilder, inputStream, inputStreamLength, timeThresholdMillis, Tickers.androidTicker());
    }
    
    @Override
    public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        if (this.mIsCancelled) {
            throw new IOException("Calling read operation after the stream has been cancelled.");
        }
        // Reads the wrapped stream directly instead of through super.read, which would count and
        // notify on every call.
        final int bytesRead = this.mInputStream.read(buffer, byteOffset, byteCount);
        if (bytesRead != -1) {
            this.mBytesProcessed += bytesRead;
            this.mTemporaryBytesProcessed += bytesRead;
        }
        if (!this.mStopwatch.isRunning()) {
            this.mDownloadStatisticsBuilder.onBytesProcessed(bytesRead);
            this.mDownloadListener.onDownloadProgress(this.mDownloadRequest, this.mDownloadStatisticsBuilder.build(), this.mInputStreamLength);
            this.mTemporaryBytesProcessed = 0L;
            this.mStopwatch.start();
            return bytesRead;
        }
        // Example with a 500 ms threshold and reads every 100 ms: the reads accumulate silently,
        // since elapsed time must exceed the threshold, and the read at 600 ms flushes all bytes
        // gathered since the last notification in one update.
        if (this.mStopwatch.elapsed(TimeUnit.MILLISECONDS) > this.mTimeThresholdMillis || bytesRead == -1 || this.mInputStreamLength == this.mBytesProcessed) {
            this.mDownloadStatisticsBuilder.onBytesProcessed(this.mTemporaryBytesProcessed);
            this.mDownloadListener.onDownloadProgress(this.mDownloadRequest, this.mDownloadStatisticsBuilder.build(), this.mInputStreamLength);
            this.mTemporaryBytesProcessed = 0L;
            this.mStopwatch.reset().start();
        }
        return bytesRead;
    }
}
