/*
 * Base state for playing an ad break: subclasses supply enter, and the shared exit tears the break
 * down. On exit it signals break end, marks the break's clips as played, reports an AdBreakEnd
 * metric with a summary from constructAdString and clears the context's current break. It then
 * posts an AdPlaybackStoppedEvent and takes the primary player out of the background. The
 * constructor pulls both reporters out of one PlaybackMediaEventReporters bundle. The public
 * overload reads the AdsConfig and AloysiusConfig singletons, while the package overload takes
 * those values as arguments.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.event.playback.AdPlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.AdPlaybackStoppedEvent;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The main state representing the playback of ad breaks.
 */
public abstract class AdBreakState extends AdEnabledPlaybackState {

    protected final PlaybackEventTransport mPlaybackEventTransport;
    protected final AdsConfig mAdsConfig;
    protected final AloysiusPlaybackReporter mAloysiusPlaybackReporter;
    protected final AloysiusContentReporter mAloysiusContentReporter;
    protected final boolean mShouldUnifyMediaEventReporters;

    protected final TimelineMonitor mTimelineMonitor;

    /**
     * Maps a clip to its ad id for the summary string, and a null clip throws
     * IllegalStateException. Lists.transform applies it lazily, so the throw happens while Joiner
     * iterates.
     */
    private static final Function<AdClip, String> mToAdIdIterable = new Function<AdClip, String>() {
        @Override
        public String apply(AdClip adClip) {
            if (adClip == null) {
                throw new IllegalStateException("adClipId is NULL");
            }
            return adClip.getAdId();
        }
    };

    /**
     * Constructs a new {@link AdBreakState}.
     * @param context the shared state necessary for the {@link AdEnabledPlaybackState} to handle calls.
     */
    public AdBreakState(final AdPlaybackStateMachineContext context,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
            @Nonnull final TimelineMonitor timelineMonitor) {
        // The unify flag is read once here and stays fixed for this state's lifetime.
        this(context, playbackEventTransport, AdsConfig.getInstance(), playbackMediaEventReporters,
                timelineMonitor, AloysiusConfig.getInstance().shouldUnifyMediaEventReporters());
    }

    /**
     * Constructs a new {@link AdBreakState}.
     * @param context the shared state necessary for the {@link AdEnabledPlaybackState} to handle calls.
     */
    AdBreakState(final AdPlaybackStateMachineContext context,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final AdsConfig adsConfig,
            @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
            @Nonnull final TimelineMonitor timelineMonitor,
            final boolean shouldUnifyMediaEventReporters) {
        super(AdEnabledPlayerStateType.AD_BREAK, context);
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mAloysiusPlaybackReporter = Preconditions.checkNotNull(playbackMediaEventReporters,
                "playbackMediaEventReporters").getPlaybackReporter();
        mAloysiusContentReporter = Preconditions.checkNotNull(playbackMediaEventReporters,
                "playbackMediaEventReporters").getContentReporter();
        mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");
        mShouldUnifyMediaEventReporters = shouldUnifyMediaEventReporters;
    }

    @Override
    public abstract void enter(final Trigger<PlayerTriggerType> trigger);

    /**
     * @see com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackState#exit(com.amazon.avod.fsm.Trigger)
     */
    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // With no current break, the break teardown is skipped, but the stopped event, the
        // background reset and the reporting pause below still run.
        if (getContext().getCurrentAdBreak() != null) {
            getContext().getCurrentAdBreak().sendAdBreakEnd();
            for (AdClip adClip : getContext().getCurrentAdBreak().getClips()) {
                // Every clip in the break is marked played, including any not reached before exit.
                CastUtils.castTo(adClip, AdManagerBasedAdClip.class).setPlayed(true);
            }
            // This has to come before setCurrentAdBreak(null), because the summary is built from
            // the current break.
            getContext().getPrimaryEventReporter().reportMetric("AdEvent", "AdBreakEnd",
                    null, constructAdString(getContext().getCurrentAdBreak()), null);
            getContext().setCurrentAdBreak(null);
        }
        mPlaybackEventTransport.postEvent(new AdPlaybackStoppedEvent());

        // When per-clip start and stop reporting is suppressed, one completed event is posted and
        // also handed straight to the playback reporter.
        if (mAdsConfig.shouldSuppressAdClipStartStopReporting()) {
            final AdPlaybackCompletedEvent adPlaybackCompletedEvent = new AdPlaybackCompletedEvent();

            mPlaybackEventTransport.postEvent(adPlaybackCompletedEvent);
            this.mAloysiusPlaybackReporter.handlePlaybackCompletedEvent(adPlaybackCompletedEvent);
        }
        getContext().getPrimaryPlayer().getPlaybackExperienceController().setVideoPlayerInBackground(false);
        // When reporters are unified, cyclic reporting is left running.
        if (!mShouldUnifyMediaEventReporters) {
            getContext().getStateMachine().setCyclicReportingPaused(true);
        }
    }

    @Nullable
    String constructAdString(@Nullable final AdBreak adBreak) {
        if (adBreak != null && adBreak.getId() != null) {
            String adBreakInfoString = String.format(Locale.US, "AdBreakId: %s, AdBreakDurationInMS: %d, "
                            + "AdClipIds: %s", adBreak.getId(),
                    adBreak.getDuration().getTotalMilliseconds(),
                    Joiner.on("|").join(Lists.transform(adBreak.getClips(), mToAdIdIterable)));

            PlayerDLog.logf("AdBreakInformation: %s", adBreakInfoString);
            return adBreakInfoString;
        } else {
            return null;  // Return null if there is no ad break or it has no id
        }
    }
}
