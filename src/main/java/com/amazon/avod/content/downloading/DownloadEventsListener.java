package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.downloadservice.DownloadStatistics;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Listener for receiving statistics about fragment download tasks.
 */
public interface DownloadEventsListener {

    /**
     * Called anytime a content fragment is requested.
     */
    void onFragmentDownloadRequested(final SmoothStreamingURI fragmentUrl);
    
    /**
     * Called anytime a content fragment has finished downloading.
     */
    void onFragmentDownloadFinished(final ContentUrl contentUrl, final SmoothStreamingURI fragmentURI, final DownloadStatistics stats, final int fragmentNumber);
    
    /**
     * Called anytime a content fragment has encountered an error in downloading.
     */
    void onDownloadError(final ContentUrl contentUrl, final SmoothStreamingURI fragmentURI, final ContentException exception, final int fragmentNumber,
                         final @Nullable Map<String, List<String>> cdnHeaders);

    /**
     * Callback hook for {@link DownloadTask} specific buffer change notifications.
     */
    void onBufferSizeChange(final long bufferSizeMS, final StreamIndex streamIndex, final boolean isHeuristicTriggered);

    /**
     * Callback hook for {@link DownloadTask} when a target buffer length is reached.
     */
    void onBufferFilled();

    /**
     * Attempted token exchange, reported as a metric name and its value
     */
    void onTokenExchangeAttempt(@Nonnull final String metricName, @Nonnull final String metricValue);
}
