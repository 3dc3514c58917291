package com.amazon.avod.content.urlvending;

import android.net.Uri;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.retry.RetriableCall;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chooses among the CDN content URLs of one playback. Success, failure, redirect and QoE
 * notifications update its state through the current ContentUrlSwitchingPolicy, which can be
 * replaced at any time. Download failures return a retry code telling the caller whether to try
 * again. Manual failover goes through the same path as a real failure.
 */
public interface ContentUrlSelector {
    /**
     * Replaces the current {@link ContentUrlSwitchingPolicy} with the passed in policy.
     *
     * @param contentUrlSwitchingPolicy to set this ContentUrl with.
     */
    void setContentUrlSwitchingPolicy(@Nonnull ContentUrlSwitchingPolicy contentUrlSwitchingPolicy);

    /**
     * @return available {@link ContentUrl}s.
     */
    @Nonnull List<ContentUrl> getContentUrls();

    /**
     * Retrieves currently selected {@link ContentUrl}
     */
    @Nonnull ContentUrl getCurrentContentUrl();

    /**
     * Performs state updates to {@link ContentUrlSelector} when download succeeded
     * @param downloadStatistics statistics of the download, can be null
     * @param downloadType the type of the download
     */
    void notifyDownloadSuccess(@Nullable DownloadStatistics downloadStatistics,
                               DownloadType downloadType);

    /**
     * Performs state updates to {@link ContentUrlSelector} when manifest encounters a failure.
     *
     * @param contentException the exception encountered
     * @param lastFailureCurrentTimeMs the time that this failure occurred.
     * @param cdnName the cdn name
     * @param downloadType the {@link FailoverType} that has failed.
     */
    void notifyManifestFailure(@Nonnull ContentException contentException,
                               long lastFailureCurrentTimeMs,
                               @Nullable String cdnName,
                               @Nonnull FailoverType downloadType);

    /**
     * Updates the internal state of the {@link ContentUrlSwitchingPolicy} to force
     * a downward QoE switch.
     * @param contentUrl the {@link ContentUrl} to switch away from.
     * @param currentMediaTimeMs the currentMediaTimeMs were the QoE switch occurred.
     */
    void notifyQoeDecrease(@Nonnull ContentUrl contentUrl, long currentMediaTimeMs);

    /**
     * Performs state updates to {@link ContentUrlSelector} when download fails or
     * inactivity.
     *
     * @param contentException the exception encountered
     * @param lastFailureCurrentTimeMs the time that this failure occurred.
     * @param cdnName the cdn name
     * @param downloadStatistics can be null if unknown (in the case of fragment failure)
     *
     * @return a {@link com.amazon.avod.media.framework.retry.RetriableCall.RetryCode} stating whether
     * the consumer should retry the operation.
     */
    @Nonnull RetriableCall.RetryCode notifyDownloadFailure(@Nonnull ContentException contentException,
                                             @Nonnull ContentUrl failedContentUrl,
                                             int currentFailureCount,
                                             long lastFailureCurrentTimeMs,
                                             boolean grabLockOnTimedOutException,
                                             @Nullable String cdnName,
                                             @Nullable DownloadStatistics downloadStatistics,
                                             @Nonnull DownloadType downloadType);

    /**
     * Notifies of url redirection, used by CDN switching to update the
     * {@link ContentUrl}.
     *
     * @param currentContentUrl the content URL that was redirected
     * @param redirectUri new redirect content URL
     */
    boolean notifyDownloadRedirect(@Nonnull ContentUrl currentContentUrl, @Nonnull Uri redirectUri);

    /**
     * Manually triggers a failover event as though a download failure occurred.
     *
     * @param failoverType the failover type.
     * @param failoverUseCase the failover use case that has occurred.
     * @param currentMediaTimeMs the current playback/media time when the failover event
     *                           was initiated.
     */
    void manuallyTriggerFailover(@Nonnull final FailoverType failoverType,
                                 @Nullable final FailoverMode failoverUseCase,
                                 final long currentMediaTimeMs);
}
