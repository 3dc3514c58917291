/*
 * Plays primary content as the PLAYING state of the ad-enabled playback state machine. On entry it
 * subscribes to the event bus, then either fires COMPLETED at once if primary content already
 * finished, or shows and starts the primary player and fires a monitor trigger. It reports the
 * content event only when arriving after an ad break, and defers that report while a seek out of
 * an ad break is pending. The seek-end handler sends the deferred report. Exit records completion
 * and unsubscribes.
 */
package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackState;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlayerTriggerType;
import com.amazon.avod.media.ads.internal.state.MonitorTrigger;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.amazon.avod.playback.event.PrerollCompleteEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * State machine state in which primary content is played.
 */
class PrimaryContentState extends AdEnabledPlaybackState {
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final AloysiusContentReporter mAloysiusContentReporter;
    private final AdsConfig mAdsConfig;
    /**
     * When true, entry neither posts the preroll complete event nor sets the
     * primary-content-started flag.
     */
    private final boolean mShouldTrackRestartForSsai;

    /**
     * @param context the state machine context
     * @param playbackEventTransport the playback event transport
     * @param aloysiusContentReporter the aloysius content reporter
     */
    public PrimaryContentState(
        final AdPlaybackStateMachineContext context,
        @Nonnull final PlaybackEventTransport playbackEventTransport,
        @Nonnull final AloysiusContentReporter aloysiusContentReporter,
        @Nonnull final AdsConfig adsConfig,
        final boolean shouldTrackRestartForSsai) {
        super(StandardPlayerStateType.PLAYING, context);
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mAloysiusContentReporter = Preconditions.checkNotNull(aloysiusContentReporter, "aloysiusContentReporter");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mShouldTrackRestartForSsai = shouldTrackRestartForSsai;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        // Set up event bus handlers
        mPlaybackEventTransport.registerEventBusHandler(this);

        // The flag is set by exit on a COMPLETED trigger, so entering again after completion goes
        // straight back to COMPLETED without restarting the player.
        if (getContext().isPrimaryContentComplete()) {
            doTrigger(PlayerTriggers.COMPLETED);
            return;
        }
        final AdPlaybackStateMachineContext context = getContext();
        // Position is read before start() so the monitor trigger carries the point playback
        // resumes from.
        final TimeSpan time = TimeSpan.fromMilliseconds(context.getPrimaryPlayer().getCurrentPosition());
        // Show primary content when re-entering this state
        context.showPrimaryContent();

        // Emit the preroll complete event the first time we enter primary content
        if (!mShouldTrackRestartForSsai && !context.isPrimaryContentStarted()) {
            // Guarded by the context's started flag, which is set right after, so this is posted
            // on the first entry only.
            mPlaybackEventTransport.postEvent(new PrerollCompleteEvent());
            context.setPrimaryContentStarted(true);
        }

        context.getPrimaryPlayer().start();

        doTrigger(new MonitorTrigger(time));

        // Only report content when resuming after ads
        // Delay resume reporting when transitioning from "seek out" state
        if (((trigger.getType() != AdEnabledPlayerTriggerType.NO_MORE_ADS)
                && (trigger.getType() != AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION)
                && (trigger.getType() != AdEnabledPlayerTriggerType.AD_CLIP_ERROR))
                || (context.getSeekingOutAdBreakTime() >= 0)) {
            // Reporting happens only for NO_MORE_ADS, NO_MORE_ADS_SKIP_TRANSITION or
            // AD_CLIP_ERROR, and only when the seek-out time is negative. For example, NO_MORE_ADS
            // with a seek-out time of 5000 returns here, and the report is sent later by
            // handlePlaybackSeekEndEvent.
            return;
        }
        reportContentEvent();
    }

    /**
     * The content id falls back from the current period's id to the primary content id (V2) or the
     * video specification's unique identifier (legacy). The type falls back to Feature when the
     * period type is null or has no enum mapping.
     */
    private void reportContentEvent() {
        if (mAdsConfig.useContentReportingV2()) {
            final ContentType contentType = getContentTypeForCurrentPeriodV2();
            final PlaybackContentEvent.ContentTypeEnum reportingContentType = (contentType == null) ? null : PlaybackContentEvent.MANIFEST_CONTENT_TYPE_TO_ENUM.get(contentType);

            mAloysiusContentReporter.handlePlaybackContentEvent(
                new PlaybackContentEvent(getContentIdForCurrentPeriod() != null ? getContentIdForCurrentPeriod() : getPrimaryContentId(),
                    getContext(),
                    reportingContentType == null ? PlaybackContentEvent.ContentTypeEnum.Feature : reportingContentType)
            );
        } else {
            mAloysiusContentReporter.handlePlaybackContentEvent(
                PlaybackContentEvent.fromLegacy(
                    getContentIdForCurrentPeriod() != null
                            ?
                            getContentIdForCurrentPeriod()
                            :
                            getContext().getVideoSpecification().getUniqueIdentifier(),
                    getContext(),
                    getContentTypeForCurrentPeriod() != null ? getContentTypeForCurrentPeriod() : "Feature")
            );
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // A COMPLETED trigger marks the context, which the completion check in enter relies on.
        if (trigger.getType() == StandardPlayerTriggerType.COMPLETED) {
            getContext().setPrimaryContentComplete(true);
        }

        // Pairs with the registration in enter, so this state stops receiving seek-end events
        // after it exits.
        mPlaybackEventTransport.unregisterEventBusHandler(this);
    }

    @Subscribe
    public void handlePlaybackSeekEndEvent(@Nonnull final SeekEndEvent seekEndEvent) {
        // A negative value means no seek out of an ad break is pending. With a seek-out time of
        // 30000, a seek ending at 45000 reports, while one ending at 20000 does nothing.
        if ((getContext().getSeekingOutAdBreakTime() >= 0) &&
            (getContext().getSeekingOutAdBreakTime() <= seekEndEvent.getTargetSeekTimeUnaligned().getTotalMilliseconds())
        ) {
            // Cleared before reporting, so later seek-end events do not report again.
            getContext().setSeekingOutAdBreakTime(-1L);
            reportContentEvent();
        }
    }
}
