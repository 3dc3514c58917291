/*
 * Holds the components that states of the ad-enabled playback state machine share. The core
 * components go to the base context, and this class keeps the presentation event reporter, the
 * playback session context and the ads config. The ad plan is not stored in a field: getPlan reads
 * it from the session context and updatePlan writes it back there before notifying each registered
 * plan-update listener. updateTimeline notifies the same listeners without changing the plan. Both
 * deprecated members throw UnsupportedOperationException.
 */
package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.AdTransitioner;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdBreakBufferContext;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Container for data and components commonly shared among components within the ad-injected
 * playback state machine.
 */
public class AdEnabledPlaybackSharedContext extends AdPlaybackStateMachineContext {
    /**
     * getOfferType returns this when the session's video options carry no offer type.
     */
    private static final String mDefaultOfferTypeString = "NOT_PROVIDED";

    private final VideoPresentationEventReporter mVideoPresentationEventReporter;
    private final AdsConfig mAdsConfig;
    private final PlaybackSessionContext mPlaybackSessionContext;

    /**
     * Constructor with shared components and playback session information.
     */
    public AdEnabledPlaybackSharedContext(
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final AdTransitioner adTransitioner,
            @Nonnull final VideoPlayer videoPlayer,
            @Nonnull final DiagnosticsController diagnosticsController,
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final VideoPresentationEventReporter videoPresentationEventReporter,
            @Nonnull final PlaybackSessionContext playbackSessionContext,
            @Nonnull final AdsConfig adsConfig) {
        // Each instance builds its own new AdBreakBufferContext instead of taking one from the
        // caller.
        super(adUriProxy,
                adTransitioner,
                videoPlayer,
                diagnosticsController,
                videoSpecification,
                new AdBreakBufferContext());
        // These checks fail fast at construction, with the parameter name as the message, so the
        // @Nonnull getters below can return the fields without further checks.
        this.mVideoPresentationEventReporter = Preconditions.checkNotNull(videoPresentationEventReporter, "videoPresentationEventReporter");
        this.mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        this.mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
    }

    @Nonnull
    @Override
    public AdPlan getPlan() {
        // The plan is read from the session context on every call, so a plan stored by updatePlan
        // is what every later caller sees.
        return mPlaybackSessionContext.getAdPlan();
    }

    @Nonnull
    @Override
    public PlaybackSessionContext getPlaybackSessionContext()  {
        return mPlaybackSessionContext;
    }

    @Nonnull
    @Override
    public String getOfferType() {
        final String offerType = mPlaybackSessionContext.getVideoOptions().getOfferType();
        // A null offer type falls back to the default string, which keeps the @Nonnull contract.
        return offerType != null ? offerType : mDefaultOfferTypeString;
    }

    @Nonnull
    @Override
    public PlaybackEventReporter getPrimaryEventReporter() {
        return mVideoPresentationEventReporter.getPlaybackReporter();
    }

    @Nonnull
    @Override
    public AdsConfig getAdsConfig() {
        return mAdsConfig;
    }

    @Nonnull
    @Deprecated
    @Override
    public VideoPlayerLifecyleEventHandler getPresentationEventListener() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void notifyUserLaunchedPlayback() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    @Override
    public ExecutorService getSharedExecutorService() {
        // Work submitted through this context runs on the same executor the ad transitioner owns.
        return getAdTransitioner().getExecutor();
    }

    @Override
    public void updatePlan(@Nonnull final AdPlan adPlan) {
        Preconditions.checkNotNull(adPlan, "AdPlan");
        // The plan is stored before any listener runs, so a listener that calls getPlan inside
        // onPlanUpdated already sees the new plan.
        mPlaybackSessionContext.setAdPlan(adPlan);
        // Listeners are called in the iteration order of the inherited collection, on the caller's
        // thread.
        for (AdPlanUpdateListener adPlanUpdateListener : mAdPlanUpdateListeners) {
            adPlanUpdateListener.onPlanUpdated(adPlan);
        }
    }

    @Override
    public void updateTimeline() {
        // Signals a timeline change only; the stored plan is left as it is.
        for (AdPlanUpdateListener adPlanUpdateListener : mAdPlanUpdateListeners) {
            adPlanUpdateListener.onTimelineUpdated();
        }
    }
}
