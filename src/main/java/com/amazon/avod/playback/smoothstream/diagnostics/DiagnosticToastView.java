/*
 * Toasts the newest CDN switch, download error and buffering start whenever the collector reports
 * new data. For each kind it remembers the last point it showed and toasts only when the newest
 * point differs from it. Reading goes through newest, which takes the last element of each
 * time-ordered set under the set's lock.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Diagnostics listener that pops up a toast for each new notable event of the playback session: a CDN switch,
 * a download error or the start of a buffering event. Events that were already there when the listener was
 * registered are shown too, once.
 */
class DiagnosticToastView implements DiagnosticUpdateListener {
    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * These fields start as null, so the first non-empty set of each kind always produces a toast.
     */
    private CdnSwitchedDataPoint mLastCdnSwitch;
    private ErrorDataPoint mLastError;
    private BufferingDataPoint mLastBuffering;

    DiagnosticToastView(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    public void diagnosticDataUpdated(@Nonnull final DiagnosticDataCollector dataCollector) {
        Preconditions.checkNotNull(dataCollector, "dataCollector");

        // Only the newest point is compared, so several switches between two updates give a single
        // toast, for the last one.
        final CdnSwitchedDataPoint cdnSwitch = newest(dataCollector.getCdnSwitchedDataPoints());
        // equals matches by class and time stamp, so a different point recorded at the same
        // nanosecond is not shown.
        if (cdnSwitch != null && !cdnSwitch.equals(mLastCdnSwitch)) {
            mLastCdnSwitch = cdnSwitch;
            show(String.format(Locale.US, "CDN switch: %s -> %s", cdnSwitch.getOldCdn(), cdnSwitch.getNewCdn()));
        }

        final ErrorDataPoint error = newest(dataCollector.getErrorDataPoints());
        if (error != null && !error.equals(mLastError)) {
            mLastError = error;
            show(String.format(Locale.US, "Download error at %d bps (%d ms)",
                    error.getBitrate(), error.getTimeStamp().getTotalMilliseconds()));
        }

        final BufferingDataPoint buffering = newest(dataCollector.getBufferingDataPoints());
        if (buffering != null && !buffering.equals(mLastBuffering)) {
            mLastBuffering = buffering;
            show(String.format(Locale.US, "Buffering (count %d)", dataCollector.getBufferingCount()));
        }
    }

    @Nullable
    private static <T> T newest(@Nullable final TreeSet<T> dataPoints) {
        if (dataPoints == null) {
            return null;
        }
        // Locks the set while reading, so a writer holding the same lock can't change it between
        // isEmpty and last.
        synchronized (dataPoints) {
            return dataPoints.isEmpty() ? null : dataPoints.last();
        }
    }

    private void show(@Nonnull final String message) {
        // Posted to the main looper, because a Toast must be created and shown on a thread with a
        // Looper.
        mUiHandler.post(() -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
    }
}
