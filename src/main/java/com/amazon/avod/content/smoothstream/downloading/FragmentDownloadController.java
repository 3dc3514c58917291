package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.downloadservice.DownloadStatistics;

import javax.annotation.Nonnull;

/**
 * Callbacks and queries for one fragment download flow. DownloadTrackerFactory binds an
 * implementation to each tracker it creates, and EdgeDeliveryTokenAuthReporter forwards token
 * exchange attempts to it.
 */
public interface FragmentDownloadController {
    /**
     * Retrieves the parameters required when requesting a fragment
     * @param uri Represents a fragment on the server
     * @param downloadHandle handles the download on client side
     * @return fragment download parameters
     */
    FragmentDownloadParameters getDownloadParameters(SmoothStreamingURI uri, int redirectionLevel,
    		long downloadHandle);

    ContentUrl getManifestUrl();

    /**
     * Receives the metric name and value exactly as EdgeDeliveryTokenAuthReporter got
     * them from the download service.
     */
    void onTokenExchangeAttempt(final @Nonnull String metricName, final @Nonnull String metricValue);

    /**
     * Callback to notify download progress.
     * @param uri represents a fragment
     * @param downloadHandle handles the download on client side
     * @param stats download statistics
     * @param downloadTimeNs time taken to download the fragment in nano seconds
     */
    void onDownloadProgress(SmoothStreamingURI uri, long downloadHandle, int redirectionLevel,
                            DownloadStatistics stats, long downloadTimeNs);

    /**
     * Callback on the completion of download
     * @param uri represents a fragment
     * @param downloadHandle handles the download on client side
     * @param contentUrl URL that was used in the successful download
     * @param downloadTimeNs time taken to download the fragment in nano seconds
     * @param stats download statistics
     */
    void onSuccess(SmoothStreamingURI uri, long downloadHandle, ContentUrl contentUrl,
                   int redirectionLevel, long downloadTimeNs, DownloadStatistics stats);

    /**
     * notifies download controller on successful completion of fragment download
     * @param uri represents a fragment
     * @param downloadHandle handles the download for a corresponding client
     */
    void notifyDownloadSuccess(SmoothStreamingURI uri, long downloadHandle);

    /**
     * Callback if an failure occurs during download
     * @param uri represents a fragment
     * @param downloadHandle handles the download for a corresponding client
     * @param contentUrl URL that was used in the failed download
     * @param error provides details about the failure.
     * @param stats download statistics
     */
    void onFailure(SmoothStreamingURI uri, long downloadHandle, ContentUrl contentUrl,
                    ContentException error, int redirectionLevel, DownloadStatistics stats);
}
