package com.amazon.avod.content.smoothstream.manifest.resilience;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.MalformedManifestOriginFailoverEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.event.RetriableManifestDownloadErrorEvent;
import com.amazon.avod.content.event.StaleManifestErrorEvent;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifestValidator;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * Translate {@link ContentException} with ContentError == {@link ContentException.ContentError#MALFORMED_MANIFEST}
 * to the player's recovery mechanism. Malformed manifests, manifest timeline gaps and stale manifests are
 * translated into retriable manifest download error events on which the player can restart the session.
 */
public class MalformedManifestEventProxy {
    /**
     * Handles all smooth streaming manifest events.
     */
    private final ContentManagementEventBus mContentEventDispatcher;

    /**
     * SmoothStreaming playback config.
     */
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;

    /**
     * Flag that contain's stale manifest recovery control.
     */
    private final boolean mIsRestartOnStaleManifestEnabled;

    /**
     * Flag that contains CDN switch on stale manifest control.
     */
    private final boolean mIsCdnSwitchOnStaleManifestEnabled;

    /**
     * Defines the max number of stale manifest, {@link StaleManifestErrorEvent}, received before
     * a CDN failover is requested.
     */
    private final int mMaxNumberOfConsecutiveStaleManifestPerCdn;

    /**
     * Contains last successful download time. Stored here since the
     * download event is not guaranteed to be received before live
     * manifest error events.
     */
    private long mLastSuccessfulManifestDownloadTimeNanos;

    /**
     * Used to track the number of consecutive {@link StaleManifestErrorEvent} per CDN.
     */
    private int mConsecutiveStaleManifestCountPerCdn;

    /**
     * Contains last manifest url.
     */
    private ContentUrl mLastContentUrl = null;

    /**
     * Flag used to detect a scenario that we have already performed the CDN switch and we
     * are not expecting any more {@link StaleManifestErrorEvent}s until the event counter is
     * reset.
     */
    private boolean mHasPerformedCdnSwitch = false;


    /**
     * The default failover cause-ID to be used with {@link ContentUrlSelector#notifyManifestFailure}.
     */
    private static final String FAILOVER_RULE_ID_MALFORMED_MANIFEST = "malformedManifest";

    /**
     * Used to trigger the CDN failover event.
     */
    private ContentUrlSelector mContentUrlSelector;

    /**
     * The three stale-manifest settings are copied once here, so later changes to the validator
     * config do not reach this instance. The playback config is instead queried on every event.
     */
    public MalformedManifestEventProxy(final @Nonnull ContentManagementEventBus contentEventDispatcher,
                                       final @Nonnull SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
                                       final @Nonnull RefreshableManifestValidator.RefreshableManifestValidatorConfig manifestValidatorConfig) {
        mContentEventDispatcher = Preconditions.checkNotNull(contentEventDispatcher, "contentEventDispatcher");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");

        final RefreshableManifestValidator.RefreshableManifestValidatorConfig liveValidationConfig =
                Preconditions.checkNotNull(manifestValidatorConfig, "manifestValidatorConfig");
        mIsRestartOnStaleManifestEnabled = liveValidationConfig.isRestartOnStaleManifestEnabled();
        mIsCdnSwitchOnStaleManifestEnabled = liveValidationConfig.isCdnSwitchOnStaleManifestEnabled();
        mMaxNumberOfConsecutiveStaleManifestPerCdn = liveValidationConfig.getMaxNumberOfConsecutiveStaleManifestPerCdn();
    }

    /**
     * @param event retriable content error event
     * Emit {@link RetriableManifestDownloadErrorEvent} so the player can retry.
     */
    @Subscribe
    void handleRetriableContentEventError(final @Nonnull RetriableContentEventError event) {
        final ContentException.ContentError errorCode = event.getException().getErrorCode();
        // Only malformed manifests and timeline gaps are proxied, and only while the playback
        // config allows a player restart. Any other error code is ignored by this handler.
        if ((errorCode.equals(ContentException.ContentError.MALFORMED_MANIFEST)
                || errorCode.equals(ContentException.ContentError.MANIFEST_TIMELINE_GAP))
                && mSmoothStreamingPlaybackConfig.isPlayerRestartForManifestDownloadFailureAllowed()) {
            PlayerDLog.warnf("Proxying MALFORMED_MANIFESTas RetriableManifestDownloadErrorEvent, retry %d", event.getRetryCount());
            PlayerDLog.warnf("posting retriable manifest download failure and it may cause session restart");
            // The retry count comes from the incoming event unchanged. The last successful
            // download time is whatever was last set, or 0 if it was never set.
            mContentEventDispatcher.postEvent(
                    new RetriableManifestDownloadErrorEvent(
                            event.getContent(), event.getSessionType(),
                            event.getException(), event.getRetryCount(),
                            event.getElapsedNanos(), mLastSuccessfulManifestDownloadTimeNanos
            ));
        }
    }

    /**
     * The system attempts to perform a CDN failover when the stale manifest count per CDN reaches
     * {@link #mMaxNumberOfConsecutiveStaleManifestPerCdn}. If no switch was performed, a retriable
     * manifest download error is posted once the failover contract is met.
     */
    @Subscribe
    void handleStaleManifestErrorEvent(final @Nonnull StaleManifestErrorEvent staleManifestErrorEvent) {
        Preconditions.checkNotNull(staleManifestErrorEvent, "staleManifestErrorEvent");
        // If configured to failover to a new CDN on stale manifest, request a new CDN url
        // instead of resetting the media session.
        if (attemptCdnSwitch(staleManifestErrorEvent)) {
            PlayerDLog.warnf("Performed CDN failover caused by LIVE_STALE_MANIFEST");
            return;
        }

        // Once a CDN switch has been requested for this event, the early return above means no
        // restart is posted for that same event.
        if (mSmoothStreamingPlaybackConfig.isPlayerRestartForManifestDownloadFailureAllowed()) {
            /*
                If restart is enabled and the failover contract is met, post a retriable manifest event
                so the player can restart the session and re-attempt the manifest load.
             */
            if (mIsRestartOnStaleManifestEnabled && isCdnFailoverContractMet()) {
                // The restart is posted only when CDN switching is disabled, or once a switch has
                // been requested in the current stale sequence. That way a freshly chosen CDN is
                // tried before the session is restarted.
                PlayerDLog.warnf("Proxying LIVE_STALE_MANIFEST as RetriableManifestDownloadErrorEvent");
                PlayerDLog.warnf("posting retriable manifest download failure and it may cause session restart");
                // The stale-manifest count of the event is passed where the retriable-error count
                // is expected.
                mContentEventDispatcher.postEvent(
                        new RetriableManifestDownloadErrorEvent(
                                staleManifestErrorEvent.getContent(), staleManifestErrorEvent.getSessionType(),
                                staleManifestErrorEvent.getException(), staleManifestErrorEvent.getConsecutiveStaleManifestCount(),
                                staleManifestErrorEvent.getElapsedTimeInNanos(), mLastSuccessfulManifestDownloadTimeNanos
                ));
            }
        }
    }

    /**
     * Handling manifest origin failover due to a manifest failure.
     */
    @Subscribe
    void handleMalformedManifestOriginFailoverEvent(
            final @Nonnull MalformedManifestOriginFailoverEvent originFailoverEvent) {
        Preconditions.checkNotNull(originFailoverEvent, "originFailoverEvent");
        // The selector is null until begin() has run, and no origin failover is requested then.
        if (mContentUrlSelector != null) {
            PlayerDLog.warnf("handling malformed manifest origin failover: " +
                    "Attempting to failover to new origin");
            // A time of 0 is passed here, whereas the stale-manifest CDN failover passes the
            // event's epoch time.
            mContentUrlSelector.notifyManifestFailure(originFailoverEvent.getException(),
                    0L, FAILOVER_RULE_ID_MALFORMED_MANIFEST, FailoverType.ORIGIN);
        }
    }


    /**
     * Sets last successful download time, passed on with the retriable
     * manifest download error events.
     * @param nanos time in system nanosec.
     */
    public void setLastSuccessfulManifestDownloadTimeNanos(final long nanos) {
        // This value is not cleared by end(), so it carries over into a later begin().
        mLastSuccessfulManifestDownloadTimeNanos = nanos;
    }

    /**
     * Registers an event bus handler to route malformed manifest errors to the player for restart.
     */
    public void begin(final @Nonnull ContentUrlSelector contentUrlSelector) {
        // The selector is assigned before registration, so handlers delivered as soon as this
        // instance is registered already see it.
        mContentUrlSelector = Preconditions.checkNotNull(contentUrlSelector, "contentUrlSelector");
        mContentEventDispatcher.registerEventBusHandler(this);
    }

    /**
     * Unregisters the event bus handler.
     */
    public void end() {
        mContentEventDispatcher.unregisterEventBusHandler(this);
        // The per-CDN tracking is reset so a later begin() starts counting from scratch. The
        // selector and the last download time are kept.
        mConsecutiveStaleManifestCountPerCdn = 0;
        mLastContentUrl = null;
        mHasPerformedCdnSwitch = false;
    }


    /**
     * If CDN switch on stale manifest is enabled, counts the consecutive {@link StaleManifestErrorEvent}s
     * per CDN URL. The counter restarts whenever a new CDN URL is seen, and a CDN failover is requested
     * via {@link ContentUrlSelector#notifyManifestFailure} once the count reaches
     * {@link #mMaxNumberOfConsecutiveStaleManifestPerCdn}. The first event of a new stale sequence resets
     * the counter and the switch flag.
     * @param event The {@link StaleManifestErrorEvent} to evaluate.
     * @return Whether or not a CDN switch was performed, i.e. {@code true} means failover to new
     * URL was ordered from {@link ContentUrlSelector}.
     */
    private boolean attemptCdnSwitch(final @Nonnull StaleManifestErrorEvent event) {
        // A count of 1 marks the start of a new stale sequence. The reset runs even when switching
        // is disabled, which also clears the flag that lets restarts through.
        if (event.getConsecutiveStaleManifestCount() == 1) {
            mHasPerformedCdnSwitch = false;
            mConsecutiveStaleManifestCountPerCdn = 0;
        }
        // After a switch, no further switch is attempted until the next sequence starts, so
        // isCdnFailoverContractMet lets restarts through.
        if (!mIsCdnSwitchOnStaleManifestEnabled || mHasPerformedCdnSwitch || mContentUrlSelector == null) {
            return false;
        }
        final ContentUrl currentContentUrl = mContentUrlSelector.getCurrentContentUrl();
        // The first event seen on a new URL only records it and never triggers a failover, even
        // when the maximum is 1.
        if (mLastContentUrl == null || !mLastContentUrl.equals(currentContentUrl)) {
            mLastContentUrl = currentContentUrl;
            mConsecutiveStaleManifestCountPerCdn = 1;
            return false;
        }
        // After the n-th consecutive stale event on one URL the count is n. With a maximum of 3,
        // the failover is requested on the third event.
        if (++mConsecutiveStaleManifestCountPerCdn >= mMaxNumberOfConsecutiveStaleManifestPerCdn) {
            mContentUrlSelector.notifyManifestFailure(event.getException(), event.getEpochTimeInNanos(), FAILOVER_RULE_ID_MALFORMED_MANIFEST, FailoverType.CDN);
            // The counter is zeroed and the flag set, so the following stale events in this
            // sequence go to the restart path instead.
            mConsecutiveStaleManifestCountPerCdn = 0;
            mHasPerformedCdnSwitch = true;
            return true;
        }

        return false;
    }

    /**
     * Returns true if the contract is met for allowing the player restart on stale manifest events.
     */
    private boolean isCdnFailoverContractMet() {
        // The contract is met if CDN switching is disabled or a CDN switch has already been requested.
        return !mIsCdnSwitchOnStaleManifestEnabled || mHasPerformedCdnSwitch;
    }
}
