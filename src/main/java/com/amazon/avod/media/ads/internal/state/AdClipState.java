/*
 * Runs the ad-clip state of the playback state machine. On entry, a seek trigger becomes one of
 * two things: a skip to a manifest position inside the ad break, or a jump to another unplayed ad
 * break. For server-inserted clips, entry instead takes the next unplayed clip of the current
 * break, schedules a timeline task that fires the next trigger at the clip's projected end,
 * registers for playback and volume events, and reports start metrics and the content event. On
 * exit it sends the clip's skip, complete, close or error events and ends the creative. It then
 * posts AdCompletedEvent, reports the end metric, marks the clip played and clears it from the
 * context. State shared across calls: the skip-in-progress flag (set on a seek skip, cleared on
 * seek end or exit), the start-of-clip flag (hides the resume that starts a clip), and the list of
 * scheduled end tasks.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.fsm.TriggerSource;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdClipVideoPlayerUnsetEvent;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.framework.volume.VolumeChangeListener;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusContentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.amazon.avod.playback.event.playback.AdCompletedEvent;
import com.amazon.avod.playback.event.playback.AdStartEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.playback.smoothstream.ServerInsertedManifestTimelineManager;
import com.amazon.avod.pmet.CardStitchingMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.ServerInsertedStreamPmetMetrics;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state in which the presentation is playing an Ad clip. Methods contained within represent
 * state transitions which may occur.
 */
public class AdClipState extends AdEnabledPlaybackState {

    /**
     * Carries playback events; this state also registers on it as an event-bus handler while a
     * server-inserted clip plays.
     */
    private final PlaybackEventTransport mPlaybackEventTransport;

    /**
     * Whether an ad skip request is currently executing
     */
    private final AtomicBoolean mIsAdSkipInProgress = new AtomicBoolean(false);

    /**
     * Set when a server-inserted clip starts, so the ResumeEvent that begins the clip is not sent
     * as a user resume; the first resume or any pause clears it.
     */
    private final AtomicBoolean mIsStartOfAdClip = new AtomicBoolean(false);

    /**
     * End-of-clip tasks scheduled on the timeline monitor, kept so clearPendingTasks can remove
     * them from the monitor before jumping to another ad break.
     */
    private final List<TimelineMonitoringTask> mTimelineMonitoringTaskList = new ArrayList<>();

    private final AdsConfig mAdsConfig;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    private final PlaybackMediaEventReporters mPlaybackMediaEventReporters;
    private final AloysiusContentReporter mAloysiusContentReporter;

    /**
     * Manifest position of the latest seek skip, in milliseconds, on the timeline that includes
     * both ads and aux content.
     */
    private long mSkipTargetPositionMillis;

    /**
     * Only crossings of the minimum volume are reported. With a minimum of 0: going 0 to 5 sends
     * unmute, 5 to 0 sends mute, and 5 to 3 sends nothing. With no current clip nothing is sent.
     */
    final VolumeChangeListener mVolumeChangeListener = new VolumeChangeListener() {

        @Override
        public void onVolumeChange(final int oldVolume, final int newVolume) {
            final AdClip adClip = getContext().getCurrentAdClip();
            if (adClip != null) {
                if (oldVolume == mVolumeManager.getMinimumVolume() && newVolume != mVolumeManager.getMinimumVolume()) {
                    adClip.sendUnmuteEvent(getContext().getOfferType());
                }
                if (oldVolume != mVolumeManager.getMinimumVolume() && newVolume == mVolumeManager.getMinimumVolume()) {
                    adClip.sendMuteEvent(getContext().getOfferType());
                }
            }
        }
    };

    private final AdEventTransport mAdEventTransport;
    private final DiagnosticsOverlayToggler mDiagnosticsToggler;
    private final TimelineMonitor mTimelineMonitor;
    private final VolumeManager mVolumeManager;
    private final ServerInsertedManifestTimelineManager mServerInsertedManifestTimelineManager;

    /** Initializes this state */
    public AdClipState(final AdPlaybackStateMachineContext context,
                       final DiagnosticsOverlayToggler diagnosticsToggler,
                       @Nonnull final AdEventTransport adEventTransport,
                       @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
                       @Nonnull final TimelineMonitor timelineMonitor,
                       @Nonnull final VolumeManager volumeManager,
                       @Nonnull final PlaybackEventTransport playbackEventTransport,
                       @Nonnull final AdsConfig adsConfig,
                       @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                       @Nonnull final ServerInsertedManifestTimelineManager serverInsertedManifestTimelineManager) {
        // Registers this state under the AD_CLIP state type in the shared context.
        super(AdEnabledPlayerStateType.AD_CLIP, context);
        this.mDiagnosticsToggler = diagnosticsToggler;
        mAdEventTransport = Preconditions.checkNotNull(adEventTransport, "adEventTransport");
        mPlaybackMediaEventReporters = Preconditions.checkNotNull(playbackMediaEventReporters, "playbackMediaEventReporters");
        mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");
        mVolumeManager = Preconditions.checkNotNull(volumeManager, "volumeManager");
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        // The metric reporter comes from a process-wide instance, not from the constructor
        // arguments.
        mPmetMetricReporter = PlaybackPmetMetricReporter.getInstance();
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mAloysiusContentReporter = Preconditions.checkNotNull(aloysiusContentReporter, "aloysiusContentReporter");
        mServerInsertedManifestTimelineManager = Preconditions.checkNotNull(serverInsertedManifestTimelineManager, "ServerInsertedManifestTimelineManager");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        AdBreak currentAdBreak = getContext().getCurrentAdBreak();

        // A seek that arrives while an ad break is current is handled as a skip inside ads, not as
        // a move to the next clip.
        if (currentAdBreak != null && trigger.getType() == StandardPlayerTriggerType.SEEK) {
            // checkNotNull throws if a trigger of type SEEK is not a SeekTrigger.
            final SeekTrigger seekTrigger = Preconditions.checkNotNull(CastUtils.castTo(trigger, SeekTrigger.class), "onlySeekTriggers are handled.");
            final TimeSpan seekTarget = seekTrigger.getSeekTarget();
            // A RELATIVE_WITH_AUX_MAIN target is measured on a timeline that includes aux content
            // but not ads, so it must be converted to a full manifest position before use.
            if(seekTrigger.getTimeCodePositionType() == TimeCodePositionType.RELATIVE_WITH_AUX_MAIN) {
                // check if we need to advance to a different ad break
                if (mAdsConfig.shouldSupportChapteringOnSeekFromAuxClip()) {
                    final long manifestPositionTargetNanos = mServerInsertedManifestTimelineManager
                            .getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(seekTarget.getTotalNanoSeconds());
                    // The player reports milliseconds, while the break checks below work in
                    // nanoseconds, so this value is converted with TimeUnit.
                    final long currentManifestPositionInMillis = getContext().getPrimaryPlayer().getCurrentAbsolutePosition();
                    // If both the current position and the target fall inside the current break,
                    // the seek stays a skip within that break.
                    if (!areInSameAdBreak(TimeUnit.MILLISECONDS.toNanos(currentManifestPositionInMillis),
                            manifestPositionTargetNanos, getContext().getCurrentAdBreak())) {
                        // Otherwise the latest unplayed break lying between the two positions is
                        // chosen. Pending end tasks are cleared first, so the old clip's end
                        // trigger cannot fire after the jump.
                        final AdBreak targetAdBreak = selectUnPlayedAdBreak(getContext().getPlan(),
                                TimeUnit.MILLISECONDS.toNanos(currentManifestPositionInMillis), manifestPositionTargetNanos);
                        if (targetAdBreak != null) {
                            clearPendingTasks();
                            // The AdBreakTrigger carries the manifest target and the current
                            // player position at which the jump was requested.
                            doTrigger(new AdBreakTrigger(targetAdBreak, new TimeSpan(manifestPositionTargetNanos),
                                    TimeSpan.fromMilliseconds(getContext().getPrimaryPlayer().getCurrentPosition())));
                            mPmetMetricReporter.reportCardStitchingMetrics(CardStitchingMetrics.CHAPTERING_FROM_AUX);
                            return;
                        }
                    }
                }
                // This repeats the aux-to-manifest conversion for the case where no other break is
                // chosen.
                mSkipTargetPositionMillis = new TimeSpan(mServerInsertedManifestTimelineManager
                        .getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(seekTarget.getTotalNanoSeconds())).getTotalMilliseconds();
            } else {
                // Other position types are taken as manifest milliseconds without conversion.
                mSkipTargetPositionMillis = seekTarget.getTotalMilliseconds();
            }

            PlayerDLog.logf("ServerInsertedPlaybackSession: Skipping ad clip to position: %s to manifest position: %s",
                    seekTarget, TimeSpan.fromMilliseconds(mSkipTargetPositionMillis));
            // actually do the skip
            mIsAdSkipInProgress.set(true);

            getContext().getPrimaryPlayer().seekToManifestPosition(mSkipTargetPositionMillis, SeekAction.SeekCause.AD_SKIP);
            // start() resumes playback after the seek, so the skip does not leave the player
            // paused.
            getContext().getPrimaryPlayer().start();

            return;
        }

        // Reached for non-seek triggers; the context's current break is read again here to find
        // its next unplayed clip.
        final AdManagerBasedAdClip nextClip = CastUtils.castTo(getContext().getCurrentAdBreak().findNextUnplayedClip(),
                AdManagerBasedAdClip.class);

        // The ad break ends when no clip is left, or when the next clip is aux and aux clips are
        // ignored for this chaptering-due-to-seek trigger.
        if (nextClip == null || (nextClip.getAdClipType() == AdClipType.AUX && shouldIgnoreAuxClips(trigger))) {
            doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION));
            return;
        }

        // Only a server-inserted trigger sets up the clip; any other trigger type leaves this
        // method having set nothing up.
        if (trigger.getType() == AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED) {
            mIsStartOfAdClip.set(true);
            scheduleEndTriggerForSSAI(nextClip, trigger);
            setUpListenersForSSAI(nextClip);
            // A value of 0 or more means a seek into this break is still pending; -1 means none.
            if (getContext().getSeekingIntoAdBreakTime() >= 0) {
                // The clip is stored so handlePlaybackSeekEndEvent can report its content event
                // once the seek lands.
                getContext().setSeekingIntoAdBreakAdClip(nextClip);
            } else {
                // While seeking into the ad break, the content event is reported once the seek ends
                reportContentEvent(nextClip);
            }
            // The clip becomes current only after the end task and listeners exist, so the event
            // handlers that read it see a fully set-up clip.
            getContext().setCurrentAdClip(nextClip);
            reportAdQoS(nextClip);
            mPlaybackEventTransport.postEvent(new AdStartEvent());

            // Only IVA clips of the current break have their creative started.
            if (currentAdBreak != null && currentAdBreak.getIvaClips().contains(nextClip)) {
                nextClip.startCreative();
            }
        }
    }

    private void reportContentEvent(final AdManagerBasedAdClip adClip) {
        // Content events are sent only when content reporting V2 is enabled.
        if (mAdsConfig.useContentReportingV2()) {
            mAloysiusContentReporter.handlePlaybackContentEvent(new PlaybackContentEvent(
                    getContentId(adClip),
                    getContext(),
                    getContentType(adClip)
            ));
        }
    }

    /**
     * Produces a content ID for content event reporting
     *
     * @param adClip The ad clip playing
     * @return a contentID identifying this content
     */
    @Nullable
    private String getContentId(@Nonnull final AdManagerBasedAdClip adClip) {
        Preconditions.checkNotNull(adClip, "nextClip");
        // The order is: the ad id when configured, else the current period's content id when
        // present, else the clip's creative id.
        if (mAdsConfig.shouldUseAdIdForContentEventReporting()) {
            return adClip.getAdId();
        } else {
            if (getContentIdForCurrentPeriod() != null) {
                return getContentIdForCurrentPeriod();
            }
            return adClip.getCreativeId();
        }

    }

    /**
     * Attempts to determine the content type for reporting purposes
     *
     * @param adClip The ad clip playing
     * @return One of the values defined in the PlaybackContentEvent to be reported
     */
    @Nonnull
    private PlaybackContentEvent.ContentTypeEnum getContentType(@Nonnull final AdManagerBasedAdClip adClip) {
        // The manifest period's content type wins. A type with no mapping falls back to Feature.
        // Only without a period type does the clip type choose between Aux and Ad.
        final ContentType contentTypeV2 = getContentTypeForCurrentPeriodV2();
        if (contentTypeV2 != null) {
            final PlaybackContentEvent.ContentTypeEnum maybeContentType = PlaybackContentEvent.MANIFEST_CONTENT_TYPE_TO_ENUM.get(contentTypeV2);
            if (maybeContentType != null) {
                return maybeContentType;
            }
            // Fall back to Feature when the manifest content type has no mapping
            return PlaybackContentEvent.ContentTypeEnum.Feature;
        }
        if (adClip.getAdClipType() == AdClipType.AUX) {
            return PlaybackContentEvent.ContentTypeEnum.Aux;
        }
        return PlaybackContentEvent.ContentTypeEnum.Ad;
    }


    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // getAndSet also clears the flag. A skip still running when the state is left is logged
        // and counted as ignored.
        if (mIsAdSkipInProgress.getAndSet(false)) {
            PlayerDLog.warnf("ServerInsertedPlaybackSession: Ad clip skip attempt ignored");

            // emit metrics
            mPmetMetricReporter.reportServerInsertedStreamMetrics(ServerInsertedStreamPmetMetrics.AD_CLIP_SKIP_IGNORED);
        }

        final AdManagerBasedAdClip curAdClip = getContext().getCurrentAdClip();
        // Without a current clip, none of the clip events or metrics below apply.
        if (curAdClip == null) {
            return;
        }

        // A seek exit reports a skip and a player-initiated end. Its type is not
        // NEXT_AD_CLIP_SERVER_INSERTED, so it then takes the else branch below.
        if (trigger != null && trigger.getType() == StandardPlayerTriggerType.SEEK) {
            curAdClip.sendSkipClipEvent(getContext().getOfferType());
            curAdClip.endCreative(EndCreativeCode.PLAYER_INITIATED);

        }

        // Posted on every exit that has a current clip, whatever the trigger.
        mPlaybackEventTransport.postEvent(new AdCompletedEvent());

        // Exit by moving to the next server-inserted clip closes this one automatically and drops
        // the handlers added in setUpListenersForSSAI.
        if (trigger != null && trigger.getType() == AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED) {
            // Server inserted stream's ad clip that's now finished
            curAdClip.endCreative(EndCreativeCode.AUTO_CLOSE);
            // Stop volume listening and unregister the event bus handler
            resetListeners();
        } else {
            // Ad clip played on its own player
            mAdEventTransport.postEvent(new AdClipVideoPlayerUnsetEvent(curAdClip.getPlayer()));
            // A null trigger still posts the player-unset event but sends no clip event.
            if (trigger != null) {
                if (trigger.getType() == StandardPlayerTriggerType.COMPLETED) {
                    curAdClip.sendCompleteEvent(getContext().getOfferType());
                    curAdClip.endCreative(EndCreativeCode.AUTO_CLOSE);
                } else if (trigger.getType() == StandardPlayerTriggerType.SHUTDOWN) {
                    curAdClip.sendCloseEvent(getContext().getOfferType());
                    curAdClip.endCreative(EndCreativeCode.USER_INITIATED);
                } else if (trigger.getType() == AdEnabledPlayerTriggerType.AD_CLIP_ERROR) {
                    // On a clip error the creative is ended first, then an undefined IVA error is
                    // reported.
                    curAdClip.endCreative(EndCreativeCode.PLAYER_INITIATED);
                    curAdClip.reportIVAError(AdInfoErrorCode.UNDEFINED_ERROR);
                }
            }
        }
        // These steps apply to both kinds of ad clip
        final MetricsBuilder endMetric = constructMetricsBuilder(curAdClip).eventSubtype("AdClipEnd");
        // The end metric is built with the same ad id and event type as the begin metric in
        // reportAdQoS.
        getContext().getPrimaryEventReporter().reportMetric(endMetric);
        // Only server inserted ad clips report the diagnostics event
        if (trigger != null && trigger.getType() == AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED) {
            final String info = String.format(Locale.US, "AdId: %s", curAdClip.getAdId());
            mPlaybackMediaEventReporters.getDiagnosticsReporter().handleDiagnosticsEvent(
                            new AloysiusDiagnosticEvent("AdClipEnd", info, AloysiusDiagnosticsState.Discrete)
            );
        }

        // The clip is marked played and then cleared from the context. After that, the pause,
        // resume and volume handlers, which check getCurrentAdClip, do nothing.
        curAdClip.setPlayed(true);
        getContext().setCurrentAdClip(null);
    }

    private MetricsBuilder constructMetricsBuilder(final AdManagerBasedAdClip adClip) {
        // This is the common base for the AdClipBegin and AdClipEnd metrics: the clip's ad id with
        // event type AdEvent.
        return new MetricsBuilder().adId(adClip.getAdId()).eventType("AdEvent");
    }

    /**
     * This handler deals with the {@link SeekEndEvent} being posted by the event bus.
     * Posted when the seek is complete.
     */
    @Subscribe
    public void handlePlaybackSeekEndEvent(@Nonnull final SeekEndEvent seekEndEvent) {
        /* Reset the ad skip flag whenever a SEEK completes.
         */
        mIsAdSkipInProgress.set(false);

        // The pending seek is cleared only when the seek ends at or after the recorded time.
        // Example: recorded 60000 ms and a target of 60500 ms clears it and reports the held
        // content event; a target of 59000 ms leaves it pending.
        if (getContext().getSeekingIntoAdBreakTime() >= 0) {
            if (getContext().getSeekingIntoAdBreakTime() <= seekEndEvent.getTargetSeekTimeUnaligned().getTotalMilliseconds()) {
                final AdManagerBasedAdClip nextClipSkipTo = getContext().getSeekingIntoAdBreakToAdClip();
                getContext().setSeekingIntoAdBreakTime(-1);
                getContext().setSeekingIntoAdBreakAdClip(null);
                // Report the content event held back while seeking into the ad break
                if (nextClipSkipTo != null) {
                    reportContentEvent(nextClipSkipTo);
                }
            }
        }
    }

    @Subscribe
    public void handlePlaybackResumeEvent(@Nonnull final ResumeEvent playbackResumeEvent) {
        // Report the resume unless it is the one that starts the ad clip
        if (!mIsStartOfAdClip.getAndSet(false) && getContext().getCurrentAdClip() != null) {
            getContext().getCurrentAdClip().sendResumeEvent(getContext().getOfferType());
        }
    }

    @Subscribe
    public void handlePlaybackPauseEvent(@Nonnull final PauseEvent playbackPauseEvent) {
        if (getContext().getCurrentAdClip() == null) {
            return;
        }
        // After a pause, the next resume is reported
        mIsStartOfAdClip.set(false);
        getContext().getCurrentAdClip().sendPauseEvent(getContext().getOfferType());
    }

    private void reportAdQoS(@Nonnull final AdManagerBasedAdClip nextClip) {
        Preconditions.checkNotNull(nextClip, "nextClip");
        final MetricsBuilder beginMetric = constructMetricsBuilder(nextClip).eventSubtype("AdClipBegin");
        final PlaybackEventReporter primaryEventReporter = getContext().getPrimaryEventReporter();
        // Example info string: "AdClipId: x, AdClipDurationInMS: 15000" for a 15-second clip.
        final String adClipInfo = String.format(Locale.US, "AdClipId: %s, AdClipDurationInMS: %d",
                nextClip.getAdId(), nextClip.getDuration().getTotalMilliseconds());
        primaryEventReporter.reportMetric(beginMetric);
        primaryEventReporter.reportMetric("AdEvent", "AdClipInformation", null, adClipInfo, null);
        PlayerDLog.logf("AdClipInformation: %s", adClipInfo);
    }


    private void scheduleEndTriggerForSSAI(@Nonnull final AdManagerBasedAdClip nextClip,
                                           @Nonnull final Trigger<PlayerTriggerType> trigger) {
        Preconditions.checkNotNull(nextClip, "nextClip");
        Preconditions.checkNotNull(trigger, "trigger");
        // The end time is the projected absolute position of the clip's start plus its duration.
        // Example: a projected start of 120000 ms and a 15000 ms clip schedule the task at 135000
        // ms.
        final TimeSpan endTime = TimeSpan.fromMilliseconds(getContext().getPrimaryPlayer()
                .getProjectedCurrentAbsolutePositionMillis(nextClip.getAdClipStartTime().getTotalMilliseconds()) +
                nextClip.getDuration().getTotalMilliseconds());

        final TimelineMonitoringTask endTask = new TimelineMonitoringTask(new Runnable() {
            @Override
            public void run() {
                // The trigger source is passed on, so the next clip's entry can still tell that
                // chaptering came from a seek.
                final SimpleTrigger<PlayerTriggerType> simpleTrigger = trigger instanceof SimpleTrigger ? (SimpleTrigger)trigger : null;

                // An aux clip reached by chaptering due to seek, with aux ignoring configured,
                // ends the ad break instead of advancing to a next clip.
                if (nextClip.getAdClipType() == AdClipType.AUX && mAdsConfig.shouldIgnoreAuxClipsUpOnChaptering() &&
                        simpleTrigger != null && simpleTrigger
                        .getSource() == TriggerSource.CHAPTERING_DUE_TO_SEEK) {
                    doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION));
                } else {
                    doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED,
                            simpleTrigger != null ? simpleTrigger.getSource() : TriggerSource.UNKNOWN));
                }
            }


        }, endTime, false, true);

        //Schedule a task on the manifest timeline to respond after the length of the clip.
        mTimelineMonitor.scheduleTask(getContext().getPrimaryPlayer(), endTask);
        // The task is recorded so a later jump to another break can remove it before it fires.
        mTimelineMonitoringTaskList.add(endTask);
    }

    private boolean shouldIgnoreAuxClips(final Trigger<PlayerTriggerType> trigger) {
        // This returns true only when the config is on and the trigger is a SimpleTrigger whose
        // source is CHAPTERING_DUE_TO_SEEK.
        if (!mAdsConfig.shouldIgnoreAuxClipsUpOnChaptering()) {
            return false;
        }
        final SimpleTrigger<PlayerTriggerType> simpleTrigger = trigger instanceof SimpleTrigger ? (SimpleTrigger)trigger : null;
        return simpleTrigger != null && simpleTrigger.getSource() == TriggerSource.CHAPTERING_DUE_TO_SEEK;
    }

    private void clearPendingTasks() {
        for (TimelineMonitoringTask task : mTimelineMonitoringTaskList) {
            // Each recorded task is removed from the monitor for the primary player; the list
            // itself is left as is.
            mTimelineMonitor.removeTask(getContext().getPrimaryPlayer(), task);
        }
    }

    /*
     * Registers this state for playback events and starts tracking volume changes for the ad clip.
     */
    private void setUpListenersForSSAI(final AdManagerBasedAdClip nextClip) {
        // Registers the state for playback events and starts volume tracking, so the handlers
        // above run for this clip.
        Preconditions.checkNotNull(nextClip, "nextClip");
        // Register Playback Event Listener
        mPlaybackEventTransport.registerEventBusHandler(this);

        // Report a mute if the volume is already zero
        if (mVolumeManager.getCurrentVolume() == 0) {
            // The volume listener only reports changes, so a clip that starts silent is reported
            // as muted here.
            nextClip.sendMuteEvent(getContext().getOfferType());
        }
        mVolumeManager.startListening(mVolumeChangeListener);
    }

    private void resetListeners() {
        // Undoes setUpListenersForSSAI; exit calls it for server-inserted clips.
        mVolumeManager.stopListening();
        mPlaybackEventTransport.unregisterEventBusHandler(this);
    }

    /**
     * Method to check if two positions are in the same ad break (inclusive of either bounds).
     */
    boolean areInSameAdBreak(final long position1InNanos, final long position2InNanos,
                             @Nullable final AdBreak currentAdBreak) {
        if (currentAdBreak == null) {
            // Without a break the positions are treated as not sharing one, so the caller goes on
            // to look for another break.
            return false;
        }

        final long adBreakStartNanos = currentAdBreak.getAbsoluteStartTime().getTotalNanoSeconds();
        // Both bounds are inclusive. For a break from 100 s to 130 s, positions 100 s and 130 s
        // count as inside and 131 s does not.
        final long adBreakEndNanos = adBreakStartNanos + currentAdBreak.getDuration().getTotalNanoSeconds();

        return (position2InNanos >= adBreakStartNanos && position2InNanos <= adBreakEndNanos)
                && (position1InNanos >= adBreakStartNanos && position1InNanos <= adBreakEndNanos);
    }


    /**
     * Selects the most recent unplayed ad break which either starts after fromPosition and ends before toPosition or
     * vice versa.
     *
     * @param adPlan the ad plan
     * @param fromPositionInNanos source position when this API called from
     * @param toPositionInNanos target position where next ad break should start
     * @return {@link AdBreak} if next unplayed ad break is available between {@code fromPositionInNanos} and {@code toPositionInNanos}, null otherwise
     */
    @Nullable
    AdBreak selectUnPlayedAdBreak(@Nullable final AdPlan adPlan,
                                 final long fromPositionInNanos,
                                 final long toPositionInNanos) {

        // EmptyAdPlan is compared by identity, alongside a null plan and a plan with no breaks.
        if (adPlan == null || adPlan == EmptyAdPlan.INSTANCE || adPlan.getBreaks().size() == 0) {
            return null;
        }

        // process breaks in reverse order so that the latest matching ad break is picked
        for (final AdBreak adBreak : Lists.reverse(adPlan.getBreaks())) {
            final long startNanos = adBreak.getAbsoluteStartTime().getTotalNanoSeconds();
            final long endNanos = startNanos + adBreak.getDuration().getTotalNanoSeconds();

            // The break must lie fully between the two positions in either direction. A break at
            // 280–310 s is not chosen for a 0 s to 300 s skip.
            if (!adBreak.isPlayed() &&
                    (   // process forward skip
                            startNanos >= fromPositionInNanos && endNanos <= toPositionInNanos
                            // process backward skip
                            || startNanos >= toPositionInNanos && endNanos <= fromPositionInNanos
                    )) {
                return adBreak;
            }
        }

        return null;
    }
}
