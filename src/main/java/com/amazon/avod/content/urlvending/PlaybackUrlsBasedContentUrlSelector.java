package com.amazon.avod.content.urlvending;

import android.net.Uri;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.content.event.SonarSwitchCDNMitigationEvent;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.retry.RetriableCall;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class aims to encapsulate all the content url selection and switching logic, given the audio/video urls
 * and their {@link FailoverManager}.
 *
 * Consumers of this class can:
 * - get the best content url on launch (getCurrentContentUrl)
 * - respond to download failures
 *
 * Should a download failure lead to a better content url, it's guaranteed that calling getCurrentContentUrl would return that
 * url to the consumers.
 */
public class PlaybackUrlsBasedContentUrlSelector implements ContentUrlSelector {
    private static final String MANUAL_FAILOVER_REASON = "manual";
    private static final String DOWNLOAD_SUCCESS_CLEAR_MAP_REASON = "download success";
    private final EventDispatcher mContentEventDispatcher;
    /**
     * Guards mCurrentContentUrl, mIsHttpsEnforced and mSwitchingPolicy.
     */
    private final Object mMutex = new Object();

    @Nonnull
    private ContentUrlSwitchingPolicy mSwitchingPolicy;

    @Nonnull
    private ContentUrl mCurrentContentUrl;

    @Nonnull
    private final AudioVideoUrls mAudioVideoUrls;

    @Nonnull
    private final FailoverManager mFailoverManager;

    @Nonnull
    private final LiveOriginStatusManager mLiveOriginStatusManager;

    @Nonnull
    private final FailoverRuleStatusManager mFailoverRuleStatusManager;

    /* Flag indicating if HTTPS is enforced. If the fallback is allowed, this is switched on
       when a download fails with an invalid content length */
    private boolean mIsHttpsEnforced;

    /* A flag used to determine whether the fallback from HTTP to HTTPS is allowed */
    private final boolean mIsHttpsFallbackAllowed;

    public PlaybackUrlsBasedContentUrlSelector(@Nonnull final ContentUrlSwitchingPolicy contentUrlSwitchingPolicy, @Nonnull final EventDispatcher contentEventDispatcher,
            @Nonnull final boolean isHttpsFallbackAllowed, @Nullable final String initialFallbackUrlSetId,
            @Nonnull final AudioVideoUrls audioVideoUrls, @Nonnull final LiveOriginStatusManager liveOriginStatusManager,
            @Nonnull final FailoverRuleStatusManager failoverRuleStatusManager, final boolean isHttpsEnforced) {
        mSwitchingPolicy = Preconditions.checkNotNull(contentUrlSwitchingPolicy, "switchingPolicy");
        mContentEventDispatcher = Preconditions.checkNotNull(contentEventDispatcher, "contentEventDispatcher");
        mIsHttpsFallbackAllowed = isHttpsFallbackAllowed;
        mIsHttpsEnforced = isHttpsEnforced;
        mAudioVideoUrls = Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls");
        mFailoverManager = Preconditions.checkNotNull(audioVideoUrls.getFailoverManager(), "failoverManager");
        mLiveOriginStatusManager = Preconditions.checkNotNull(liveOriginStatusManager, "liveOriginStatusManager");
        mFailoverRuleStatusManager = Preconditions.checkNotNull(failoverRuleStatusManager, "failoverRuleStatusManager");

        /* When the fallback contentUrl is available and present in this failoverManager, set mCurrentContentUrl to fallback,
         * otherwise set mCurrentContentUrl as default in urlSet. */
        if (initialFallbackUrlSetId != null && mFailoverManager.getContentUrlForUrlSetId(initialFallbackUrlSetId) != null ) {
            mCurrentContentUrl = mFailoverManager.getContentUrlForUrlSetId(initialFallbackUrlSetId);
        } else {
            mCurrentContentUrl = mFailoverManager.getDefaultContentUrl();
        }
    }

    @Nonnull
    @Override
    public ContentUrl getCurrentContentUrl() {
        synchronized (mMutex) {
            // The HTTPS conversion happens on every read and is never stored. The equality checks
            // below compare callers' urls against this converted value.
            return mIsHttpsEnforced ? ContentUrlSelectorUtil.INSTANCE.convertToHttpsContentUrl(mCurrentContentUrl) : mCurrentContentUrl;
        }
    }

    @Nonnull
    @Override
    public List<ContentUrl> getContentUrls() {
        return mAudioVideoUrls.getContentUrls();
    }

    @Override
    public void manuallyTriggerFailover(@Nonnull final FailoverType manualFailoverType, @Nullable final FailoverMode manualFailoverMode,
            final long eventTimeStamp) {
        synchronized (mMutex) {
            // A synthetic CDN_ERROR stands in for a real failure. A random UUID is passed as the
            // element id.
            final ContentException manualFailoverCause = new ContentException(ContentException.ContentError.CDN_ERROR, "Testing CDN failover (LIVE)");
            switchCurrentContentUrl(eventTimeStamp, manualFailoverCause, manualFailoverType, true, UUID.randomUUID().toString(),
                    MANUAL_FAILOVER_REASON, Optional.fromNullable(manualFailoverMode));
        }
    }

    @Override
    public void notifyDownloadSuccess(@Nullable final DownloadStatistics downloadStatistics, final DownloadType downloadType) {
        // Reset the retry count for this specific download type
        mFailoverRuleStatusManager.resetMatchingRetryCount(DOWNLOAD_SUCCESS_CLEAR_MAP_REASON, downloadType);

        // Runs outside mMutex; LiveOriginStatusManager holds its state in an atomic reference.
        if (downloadStatistics != null) {
            mLiveOriginStatusManager.updateOriginStatus(downloadStatistics);
        }
    }

    @Override
    public void notifyQoeDecrease(@Nonnull final ContentUrl contentUrl, final long eventTimeStamp) {
        synchronized (mMutex) {
            // QoE reports for a url that is no longer current are ignored, so one drop cannot
            // cause two switches.
            if (!contentUrl.equals(getCurrentContentUrl())) {
                return;
            }
            final String qoeDropWarningString = "QoE drops (LIVE)";
            final ContentException qoeLowExecption = new ContentException(ContentException.ContentError.CDN_ERROR, qoeDropWarningString);

            // We'll switch CDN proactively when QoE drops drastically, this is a best effort
            // and we will still allow playback if a CDN switch is not possible
            switchCurrentContentUrl(eventTimeStamp, qoeLowExecption, FailoverType.CDN, true,
                    null, "qoe", Optional.<FailoverMode>absent());
        }
    }

    @Override
    public RetriableCall.RetryCode notifyDownloadFailure(@Nonnull final ContentException failureCause, @Nonnull final ContentUrl targetUrl,
            final int segmentIndex, final long eventTimeStamp, final boolean isAudioDownload, @Nullable final String elementId,
            @Nullable final DownloadStatistics downloadStatistics, @Nonnull final DownloadType downloadType) {
        Preconditions.checkNotNull(failureCause, "failureCause");
        Preconditions.checkNotNull(targetUrl, "targetUrl");
        Preconditions.checkNotNull(downloadType, "downloadType");

        if (downloadStatistics != null) {
            // Updated before the failover decision, so a switch triggered by this failure sees the
            // blocklist from this same response.
            mLiveOriginStatusManager.updateOriginStatus(downloadStatistics);
        }

        synchronized (mMutex) {
            // enforce download using https protocol when allowed and the download failed with an invalid content length
            if (failureCause.getErrorCode() == ContentException.ContentError.INVALID_CONTENT_LENGTH
                    && !mIsHttpsEnforced && mIsHttpsFallbackAllowed ) {
                // One-time switch that does not count toward the failover rules. Once HTTPS is
                // enforced, later invalid-length failures go through the rules like any other
                // failure.
                mIsHttpsEnforced = true;
                DLog.warnf("Enforced download using https protocol");
                return RetriableCall.RetryCode.CONTINUE;
            }

            // Failures on a url that is no longer current, for example after a switch, are dropped
            // before the rules see them, so they don't raise retry counts.
            if (!targetUrl.equals(getCurrentContentUrl())) {
                return RetriableCall.RetryCode.CONTINUE; // Early return if no work needs to be done
            }

            // Check to see if a failover is needed according to the failover rules
            final Pair<FailoverType, String> failoverPair = mFailoverRuleStatusManager.getFailoverType(failureCause, downloadType);
            final FailoverType failover = failoverPair.first;
            DLog.logf("Found failover type %s", failover);

            // Closing is done through an event, and CONTINUE is still returned to the retry loop.
            if (failover == FailoverType.CLOSE_PLAYER) {
                DLog.logf("Closing player due to signal received in HTTP response");
                closePlayer();
                return RetriableCall.RetryCode.CONTINUE;
            }

            if (failover == FailoverType.NO_ACTION) {
                return RetriableCall.RetryCode.CONTINUE;
            }

            // The id of the matched rule is passed on as failoverRuleId for the switch event.
            return switchCurrentContentUrl(eventTimeStamp, failureCause, failover, isAudioDownload,
                    elementId, failoverPair.second, Optional.<FailoverMode>absent());
        }
    }

    @Override
    public boolean notifyDownloadRedirect(@Nonnull final ContentUrl targetUrl,
                                          @Nonnull final Uri redirectUrl) {
        synchronized (mMutex) {
            if (!targetUrl.equals(getCurrentContentUrl())) {
                return false;
            }
            // A redirect is adopted only when it was reported for the url in use; otherwise false
            // tells the caller it was not applied.
            mCurrentContentUrl = new ContentUrl(redirectUrl.toString(), getCurrentContentUrl());
            return true;
        }
    }

    @Override
    public void setContentUrlSwitchingPolicy(@Nonnull final ContentUrlSwitchingPolicy contentUrlSwitchingPolicy) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(contentUrlSwitchingPolicy, "Parameter contentUrlSwitchingPolicy cannot be null.");

            mSwitchingPolicy = contentUrlSwitchingPolicy;
        }
    }

    boolean isHttpsEnforced() {
        synchronized (mMutex) {
            return mIsHttpsEnforced;
        }
    }

    @Override
    public void notifyManifestFailure(
            @Nonnull ContentException contentException,
            long eventTimeStamp,
            @Nullable String failoverRuleId,
            @Nonnull FailoverType failoverType) {
        Preconditions.checkNotNull(contentException, "failureCause");
        Preconditions.checkNotNull(failoverType, "failoverType");
        // The caller has already chosen failoverType, so the failover rules and their retry counts
        // are bypassed.
        synchronized (mMutex) {
            switchCurrentContentUrl(eventTimeStamp, contentException, failoverType, true,
                    null, failoverRuleId, Optional.<FailoverMode>absent());
        }
    }

    @Subscribe
    public void handleSonarSwitchCDNMitigation(@Nonnull final SonarSwitchCDNMitigationEvent switchCDNEvent) {
        ContentException contentException = new ContentException(ContentException.ContentError.CDN_ERROR);
        // Without a destination this is an ordinary CDN failover using the failover info's mode.
        // With one, the switch is forced to SEAMLESS and goes to that url set.
        String failoverUrlSetId = switchCDNEvent.getFailoverUrlSetId();

        synchronized (mMutex) {
            /* When the event carries no failover destination */
            if (failoverUrlSetId == null) {
                switchCurrentContentUrl(switchCDNEvent.getEventTimeStamp().getTotalNanoSeconds(), contentException,
                        FailoverType.CDN, true, null, "sonar", Optional.<FailoverMode> absent());
                return;
            }

            final ContentUrl destinationUrl = mFailoverManager.getContentUrlForUrlSetId(failoverUrlSetId);
            final ContentUrl currentContentUrl = getCurrentContentUrl();

            /* Before switching, confirm  that destinationUrlSet id is a part of all url sets and not same as
             current*/
            if (destinationUrl == null) {
                DLog.logf("Skipping CDN switching. Destination URL set ID %s not found in failoverManager", failoverUrlSetId);

            } else if (destinationUrl.equals(currentContentUrl)) {
                DLog.logf("Skipping CDN switching. Destination URL set ID is the same as current URL set ID", failoverUrlSetId);

            } else {
                switchCurrentContentUrl(switchCDNEvent.getEventTimeStamp().getTotalNanoSeconds(), contentException,
                        FailoverType.CDN, true, null, "sonar", Optional.<FailoverMode> of(FailoverMode.SEAMLESS),
                        failoverUrlSetId);
            }
        }
    }

    /* Overload of the helper below without an explicit failover url set id. */
    RetriableCall.RetryCode switchCurrentContentUrl(final long eventTimeStamp, final ContentException contentException,
                                          @Nonnull final FailoverType failoverType, final boolean isAudioDownload,
                                          @Nullable final String elementId, @Nullable final String failoverRuleId,
                                          @Nonnull final Optional<FailoverMode> failoverModeOptional) {
        // Same as the helper below, with no explicit destination url set.
        return switchCurrentContentUrl(eventTimeStamp, contentException, failoverType, isAudioDownload,
                elementId, failoverRuleId, failoverModeOptional, null);
    }

    /* Helper function helps us to find the authorative content url for switching.
       If it is a seamless switch, set the new url as current and post a CdnSwitchedEvent.
       In case of discontinous switch, post a restart event and stop retrying the current download. */
    RetriableCall.RetryCode switchCurrentContentUrl(final long eventTimeStamp, final ContentException contentException,
                                          @Nonnull final FailoverType failoverType, final boolean isAudioDownload,
                                          @Nullable final String elementId, @Nullable final String failoverRuleId,
                                          @Nonnull final Optional<FailoverMode> failoverModeOptional, 
                                          @Nullable final String failoverUrlSetId) {
        /* Old contentUrl identifies the url from which switching is happening. */
        final ContentUrl oldContentUrl;

        // triggering CDN url switch only if we have backup CDN urls
        if (mFailoverManager.getExhaustiveContentUrlList().size() >= 2) {
            // Stays null in the discontinuous paths, which return early.
            final ContentUrl newContentUrl;

            oldContentUrl = getCurrentContentUrl();
            // The session id is used as the url set id to look up failover info.
            final String baseUrlSetIdFromCurrentUrl = oldContentUrl.getSessionId();

            /* if the URL set ID is null the current base URL does not have any session in its URL set,
            so there is no default in case the failover manager does not have the url in its list, it is a bad
            state */
            if (baseUrlSetIdFromCurrentUrl == null) {
                DLog.errorf("Cannot perform failover with null urlSetId");
                return RetriableCall.RetryCode.CONTINUE;
            }

            // The latest blocklist parsed from response headers is passed along with the failover
            // type.
            FailoverInfo failoverinfo = mFailoverManager.getFailoverInfoForFailoverType(baseUrlSetIdFromCurrentUrl, failoverType,
                    mLiveOriginStatusManager.getBlocklistedOrigins());

            // fallback to default behavior in case failover info is not found for failoverType
            if (failoverinfo == null && !failoverType.equals(FailoverType.DEFAULT)) {
                DLog.warnf("No failover info found for failoverType %s, using DEFAULT", failoverType);
                // Second attempt with DEFAULT. It is skipped when DEFAULT was already the
                // requested type.
                failoverinfo = mFailoverManager.getFailoverInfoForFailoverType(baseUrlSetIdFromCurrentUrl, FailoverType.DEFAULT,
                        mLiveOriginStatusManager.getBlocklistedOrigins());
            }

            if (failoverinfo == null) {
                DLog.errorf("No failover info found for default. Not switching content urls");
                return RetriableCall.RetryCode.CONTINUE;
            }

            // An explicit mode from the caller overrides the mode from the failover info.
            final FailoverMode failoverMode = failoverModeOptional.or(failoverinfo.getFailoverMode());
            switch (failoverMode) {
                case SEAMLESS:
                    DLog.logf("Performing seamless failover");
                    // If a failover url set id is given, get the CdnUrl associated with it.
                    // Otherwise get the CDN Url from the failover manager based on the urlSet id of the failover info.
                    newContentUrl = null != failoverUrlSetId ? mFailoverManager.getContentUrlForUrlSetId(failoverUrlSetId)
                                                             : mFailoverManager.getContentUrlForUrlSetId(failoverinfo.getUrlSetId());
                    // An unknown url set id leaves the current url unchanged, and no switch event
                    // is posted below.
                    if (newContentUrl != null) {
                        mCurrentContentUrl = newContentUrl;
                    }
                    break;
                // MANIFEST is handled exactly like DISCONTINUOUS.
                case MANIFEST:
                    // intentionally fall through
                case DISCONTINUOUS:
                    DLog.logf("Performing discontinuous refresh");
                    // mCurrentContentUrl is not changed here; the restart event carries the new
                    // url set id. STOP ends retries of the download that failed.
                    mContentEventDispatcher.postEvent(LiveStreamingRestartEvent.newOriginSwitchEvent(failoverinfo.getUrlSetId(), mAudioVideoUrls,
                            TimeSpan.MAX_VALUE.getTotalMilliseconds(), isAudioDownload, elementId,
                            failoverRuleId, oldContentUrl.getSessionId(), contentException.getErrorCode().toReportableString()));
                    return RetriableCall.RetryCode.STOP;
                default:
                    throw new IllegalArgumentException(String.format(Locale.US, "Unsupported FailoverMode: %s", failoverMode));
            }
            if (newContentUrl != null) {
                DLog.logf("CDN Switched-newURL = %s, oldURL = %s, failure cause %s, failoverType %s, failoverMode %s, ruleId %s",
                        newContentUrl, oldContentUrl, contentException, failoverType, failoverMode, failoverRuleId);
                ContentUrlSelectorUtil.INSTANCE.emitEdgeDeliveryFailoverMetrics(oldContentUrl, newContentUrl);
                mContentEventDispatcher.postEvent(new CdnSwitchedEvent(oldContentUrl, newContentUrl, new TimeSpan(eventTimeStamp),
                        contentException, failoverType, failoverMode, failoverRuleId));
                // The switching policy is told only after the seamless path found a new url.
                mSwitchingPolicy.onSwitchContentUrl();
            }
        }
        // With fewer than two urls in the failover manager nothing is switched, and the download
        // keeps retrying the current url.
        return RetriableCall.RetryCode.CONTINUE;
    }

    private void closePlayer() {
        mContentEventDispatcher.postEvent(new ClosePlayerEvent());
    }
}
