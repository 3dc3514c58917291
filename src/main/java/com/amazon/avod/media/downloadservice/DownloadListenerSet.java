/*
 * Fans each DownloadListener event out to every listener registered in the inherited
 * EventListenerSet, so one object can serve as a request's listener. Each method takes the set
 * from getListeners and iterates it inside a block synchronized on that set. Every listener
 * receives the same arguments, in the set's iteration order.
 */
package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.framework.event.EventListenerSet;

import java.util.Set;

/**
 * A collection of {@link DownloadListener}s
 */
public class DownloadListenerSet extends EventListenerSet<DownloadListener> implements DownloadListener {

    @Override
    public void onSuccess(final DownloadRequest downloadRequest, final DownloadStatistics downloadStatistics) {
        final Set<DownloadListener> listeners = getListeners();
        // Holding the set's lock while iterating keeps other code that synchronizes on the same
        // set from changing it mid-loop; each listener callback runs while that lock is held.
        synchronized (listeners) {
            for (final DownloadListener downloadListener : listeners) {
                downloadListener.onSuccess(downloadRequest, downloadStatistics);
            }
        }
    }

    @Override
    public void onFailure(final DownloadRequest downloadRequest,
                          final Exception exception,
                          final DownloadStatistics downloadStatistics) {
        final Set<DownloadListener> listeners = getListeners();
        synchronized (listeners) {
            for (final DownloadListener downloadListener : listeners) {
                // Exceptions are not caught, so a listener that throws stops delivery to the
                // listeners after it.
                downloadListener.onFailure(downloadRequest, exception, downloadStatistics);
            }
        }
    }

    @Override
    public void onCancel(final DownloadRequest downloadRequest) {
        final Set<DownloadListener> listeners = getListeners();
        synchronized (listeners) {
            for (final DownloadListener downloadListener : listeners) {
                downloadListener.onCancel(downloadRequest);
            }
        }
    }

    @Override
    public void onDownloadProgress(final DownloadRequest downloadRequest,
                                   final DownloadStatistics downloadStatistics,
                                   final long bytesTransferredSoFar) {
        final Set<DownloadListener> listeners = getListeners();
        synchronized (listeners) {
            for (final DownloadListener downloadListener : listeners) {
                // bytesTransferredSoFar is passed through unchanged, so each listener sees the
                // same running total.
                downloadListener.onDownloadProgress(downloadRequest, downloadStatistics, bytesTransferredSoFar);
            }
        }
    }
}
