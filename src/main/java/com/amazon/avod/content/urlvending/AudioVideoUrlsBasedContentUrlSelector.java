/*
 * Chooses which entry of a fixed, non-empty list of content URLs downloads should use. It rotates
 * to the next entry, wrapping to the first, when a download failure, manifest failure, QoE drop,
 * sonar mitigation event or manual CDN failover calls for it. The index, HTTPS flag and switching
 * policy are read and changed under mMutex. switchCurrentContentUrl takes no lock itself, and each
 * caller shown holds the mutex around it. A download failure can instead stop retries, turn on
 * HTTPS once, or ask a live stream to restart with an origin switch.
 */
package com.amazon.avod.content.urlvending;

import android.net.Uri;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.EdgeDeliveryAuthorizationRestartEvent;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.content.event.SonarSwitchCDNMitigationEvent;
import com.amazon.avod.content.qahooks.QAFailoverLogger;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.retry.RetriableCall.RetryCode;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link ContentUrlSelector} based on {@link AudioVideoUrls} with conditional switching of
 * {@link ContentUrl}.
 */
public class AudioVideoUrlsBasedContentUrlSelector implements ContentUrlSelector {

    /**
     * Guards mCurrentContentUrlIndex, mIsHttpsEnforced and mSwitchingPolicy. Java monitors are
     * reentrant, so methods that hold it can still call getCurrentContentUrl, which locks it
     * again.
     */
    private final Object mMutex = new Object();
    private final List<ContentUrl> mProvidedContentUrls;
    private final EventDispatcher mContentEventDispatcher;
    private final boolean mIsHttpsFallbackAllowed;
    private final boolean mIsLiveStream;
    private ContentUrlSwitchingPolicy mSwitchingPolicy;
    private boolean mIsHttpsEnforced;
    /**
     * Stays within [0, size - 1]: the constructor clamps the lookup result to at least 0, and
     * switching wraps the last index back to 0.
     */
    private int mCurrentContentUrlIndex;
    private static final String MANUAL_FAILOVER_REASON = "manual";

    public AudioVideoUrlsBasedContentUrlSelector(
            @Nonnull final List<ContentUrl> contentUrls,
            @Nonnull final ContentUrlSwitchingPolicy switchingPolicy,
            @Nonnull final EventDispatcher contentEventDispatcher,
            final boolean isHttpsFallbackAllowed,
            final boolean isLiveStream,
            @Nullable final String sessionId,
            final boolean isHttpsEnforced) {
        this.mProvidedContentUrls = Preconditions.checkNotNull(contentUrls, "Cannot have a null ContentUrls list.");
        Preconditions.checkArgument(!contentUrls.isEmpty(), "Cannot have an empty ContentUrls list.");

        this.mSwitchingPolicy = Preconditions.checkNotNull(switchingPolicy, "switchingPolicy");
        this.mContentEventDispatcher = Preconditions.checkNotNull(contentEventDispatcher, "contentEventDispatcher");
        this.mIsHttpsEnforced = isHttpsEnforced;
        // getContentUrlIndex scans mProvidedContentUrls, so that list must be assigned first. A
        // null id gives 0 and an unmatched id gives -1, which max turns into 0. For example, URLs
        // with session ids [a, b, c] start at index 1 for "b" and at 0 for "z".
        this.mCurrentContentUrlIndex = Math.max(0, getContentUrlIndex(sessionId));
        this.mIsHttpsFallbackAllowed = isHttpsFallbackAllowed;
        this.mIsLiveStream = isLiveStream;
    }

    /**
     * Acts only on CDN failovers; any other type returns without effect. The mode argument is
     * ignored, and the posted event always reports a seamless CDN switch with reason "manual".
     */
    @Override
    public void manuallyTriggerFailover(@Nonnull final FailoverType failoverType,
                                        @Nullable final FailoverMode ignored,
                                        final long currentPlaybackPositionMs) {
        synchronized (mMutex) {
            if (!FailoverType.CDN.equals(failoverType)) {
                return;
            }

            // Captured before the switch so that, in debug configuration, the QA logger gets both
            // the old and the new URL. With a single URL both are the same, because the switch
            // does nothing.
            final ContentUrl oldContentUrl = getCurrentContentUrl();
            DLog.logf("Manually triggering seamless CDN failover");
            switchCurrentContentUrl(currentPlaybackPositionMs,
                    new ContentException(ContentError.CDN_ERROR, "Testing CDN failover"),
                    MANUAL_FAILOVER_REASON);
            if (Framework.isDebugConfigurationEnabled()) {
                QAFailoverLogger.INSTANCE.onFailoverEvent(oldContentUrl, getCurrentContentUrl());
            }
        }
    }

    /**
     * Advances the index by one, or wraps the last index to 0; with three URLs, index 2 becomes 0.
     * It then logs, emits failover metrics and posts a CdnSwitchedEvent. The switching policy is
     * told last, so it sees the switch only after the event has been posted. The caller must hold
     * mMutex.
     */
    void switchCurrentContentUrl(final long currentPlaybackPositionMs,
                                 final ContentException failureCause,
                                 @Nullable final String failoverReason) {
        // With one URL there is no event, no metric and no policy notification.
        if (mProvidedContentUrls.size() < 2) {
            // Nothing to switch to
            return;
        }
        final ContentUrl oldContentUrl = getCurrentContentUrl();
        if (mCurrentContentUrlIndex < mProvidedContentUrls.size() - 1) {
            ++mCurrentContentUrlIndex;
        } else {
            mCurrentContentUrlIndex = 0;
        }
        final ContentUrl newContentUrl = getCurrentContentUrl();
        DLog.logf("CDN Switched-newURL = %s, oldURL = %s, failure cause %s",
                newContentUrl, oldContentUrl, failureCause);
        // send counter to allow monitoring CDN failover
        ContentUrlSelectorUtil.INSTANCE.emitEdgeDeliveryFailoverMetrics(oldContentUrl, newContentUrl);

        mContentEventDispatcher.postEvent(new CdnSwitchedEvent(oldContentUrl, 
                newContentUrl,
                new TimeSpan(currentPlaybackPositionMs),
                failureCause,
                FailoverType.CDN,
                FailoverMode.SEAMLESS,
                failoverReason));
        mSwitchingPolicy.onSwitchContentUrl();
    }

    /**
     * When HTTPS is enforced, the returned value is the converted URL rather than the list
     * element. The equality checks in notifyQoeDecrease and notifyDownloadFailure therefore
     * compare callers' URLs against the converted form.
     */
    @Override
    public @Nonnull ContentUrl getCurrentContentUrl() {
        synchronized (mMutex) {
            ContentUrl currentContentUrl = mProvidedContentUrls.get(mCurrentContentUrlIndex);
            if (mIsHttpsEnforced) {
                currentContentUrl = ContentUrlSelectorUtil.INSTANCE
                        .convertToHttpsContentUrl(currentContentUrl);
            }
            return currentContentUrl;
        }
    }

    /**
     * Returns the list as passed to the constructor, without HTTPS conversion and without taking
     * the lock.
     */
    @Override
    public @Nonnull List<ContentUrl> getContentUrls() {
        return mProvidedContentUrls;
    }

    @Override
    public void notifyQoeDecrease(@Nonnull final ContentUrl contentUrl,
                                  final long currentPlaybackPositionMs) {
        synchronized (mMutex) {
            ContentUrl currentContentUrl = getCurrentContentUrl();
            // Only a drop reported for the URL in use triggers a switch. A late report about a URL
            // already left therefore cannot rotate a second time.
            if (contentUrl.equals(currentContentUrl)) {
                switchCurrentContentUrl(currentPlaybackPositionMs,
                        new ContentException(ContentError.CDN_ERROR, "QoE drops (VOD)"),
                        "qoe");
            }
        }
    }

    /**
     * Checks run in a fixed order. An expired refresh token stops retries. An invalid content
     * length enables HTTPS, at most once. A live-stream HTTP 400 posts a restart. Anything else
     * may fail over. Every branch except the first returns CONTINUE.
     */
    @Override
    public RetryCode notifyDownloadFailure(@Nonnull final ContentException failureCause,
                                           @Nonnull final ContentUrl targetUrl,
                                           final int failureCount,
                                           final long currentPlaybackPositionMs,
                                           final boolean hasManifestBeenRefreshed,
                                           @Nullable final String edgeDeliveryAuthorizationToken,
                                           @Nullable final DownloadStatistics downloadStatistics,
                                           @Nonnull final DownloadType downloadType) {


        Preconditions.checkNotNull(failureCause, "failureCause");
        Preconditions.checkNotNull(targetUrl, "targetUrl");
        Preconditions.checkNotNull(downloadType, "downloadType");

        synchronized (mMutex) {
            // Checked before everything else, so this error never enables HTTPS or triggers a URL
            // switch.
            if (failureCause.getErrorCode() == ContentError.EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED) {
                mContentEventDispatcher.postEvent(new EdgeDeliveryAuthorizationRestartEvent(TimeSpan.MAX_VALUE.getTotalMilliseconds(),
                        failureCause.getMessage()));
                return RetryCode.STOP;
            }

            // Retry over https when the content length is invalid and https fallback is allowed.
            if (failureCause.getErrorCode() == ContentError.INVALID_CONTENT_LENGTH
                    && !mIsHttpsEnforced
                    && mIsHttpsFallbackAllowed) {
                // A one-way change. Once set, later INVALID_CONTENT_LENGTH failures skip this
                // branch and fall through to the normal failover check. No URL switch happens on
                // this call.
                mIsHttpsEnforced = true;
                DLog.warnf("Enforced download using https protocol");
                return RetryCode.CONTINUE;
            }

            // A bad request on a live stream restarts playback with an origin switch
            if (mIsLiveStream && failureCause.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                // On a live stream, this branch posts the restart without switching URLs or
                // consulting the policy.
                mContentEventDispatcher.postEvent(LiveStreamingRestartEvent.newOriginSwitchEvent());
            } else {
                // Check for possible failover
                final ContentUrl currentContentUrl = getCurrentContentUrl();
                // A failure from a URL other than the current one, such as a request still running
                // against the previous URL, is ignored. For the current URL, the policy decides
                // from failureCount and the cause.
                if (targetUrl.equals(currentContentUrl)) {
                    if (mSwitchingPolicy.shouldSwitchContentUrlOnFailure(failureCount, failureCause)) {
                        switchCurrentContentUrl(currentPlaybackPositionMs, failureCause, null);
                    }
                }
            }
            return RetryCode.CONTINUE;
        }
    }

    @Override
    public void notifyDownloadSuccess(@Nullable DownloadStatistics downloadStatistics, DownloadType downloadType) {
        // Nothing to do on success
    }

    @Override
    public boolean notifyDownloadRedirect(@Nonnull ContentUrl targetUrl, @Nonnull Uri redirectUri) {
        // Redirects are not followed; the original url is used for retry.
        return false;
    }

    @Override
    public void setContentUrlSwitchingPolicy(@Nonnull final ContentUrlSwitchingPolicy contentUrlSwitchingPolicy) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(contentUrlSwitchingPolicy,
                    "Parameter contentUrlSwitchingPolicy cannot be null.");
            mSwitchingPolicy = contentUrlSwitchingPolicy;
        }
    }

    /**
     * Switches unconditionally, without asking the switching policy. failoverType is only
     * null-checked and does not affect the switch.
     */
    @Override
    public void notifyManifestFailure(@Nonnull ContentException failureCause,
                                      final long currentPlaybackPositionMs,
                                      @Nullable String failoverReason,
                                      @Nonnull FailoverType failoverType) {
        Preconditions.checkNotNull(failureCause, "failureCause");
        Preconditions.checkNotNull(failoverType, "failoverType");

        synchronized (mMutex) {
            switchCurrentContentUrl(currentPlaybackPositionMs, failureCause, failoverReason);
        }
    }

    boolean isHttpsEnforced() {
        synchronized (mMutex) {
            return mIsHttpsEnforced;
        }
    }

    /**
     * A linear scan where the first URL whose session id equals previousContextId wins. It returns
     * -1 when none match, which the constructor maps to 0.
     */
    int getContentUrlIndex(final String previousContextId) {
        if (previousContextId == null) {
            return 0;
        }

        for (int i = 0, size = mProvidedContentUrls.size(); i < size; ++i) {
            if (previousContextId.equals(mProvidedContentUrls.get(i).getSessionId())) {
                return i;
            }
        }

        return -1;
    }

    @Subscribe
    public void handleSonarSwitchCDNMitigation(@Nonnull final SonarSwitchCDNMitigationEvent sonarSwitchCDNMitigationEvent) {
        // Each mitigation event forces a switch with reason "sonar", without consulting the
        // switching policy.
        final ContentException exception = new ContentException(ContentError.CDN_ERROR);
        synchronized (mMutex) {
            switchCurrentContentUrl(sonarSwitchCDNMitigationEvent.getEventTimeStamp().getTotalNanoSeconds(), exception, "sonar");
        }
    }
}
