/*
 * Plays one server-inserted ad break on the primary player. The break, its clips and its position
 * come from the AdBreakTrigger that enters the state. `enter` marks the break in progress,
 * schedules each clip's timeline events and attaches IVA clip listeners. It then stores the break
 * on the shared context, reports the break start and, when the trigger carries a seek target,
 * seeks the primary player to the break start. Last, it fires NEXT_AD_CLIP_SERVER_INSERTED. `exit`
 * reads the break back from the context, closes it out and seeks back to the saved resume point if
 * the break was entered by chaptering, so `exit` depends on fields that `enter` set.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.amazon.avod.playback.event.playback.AdChapteringEvent;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.session.AmazonVideoPlayer;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds chaptering state across one enter/exit pair, so each exit must follow the enter of the
 * same break.
 */
public class ServerInsertedAdBreakState extends AdBreakState {
    /**
     * Set true as the last step of enter and false as the last step of exit.
     */
    private boolean mIsAdBreakInProgress = false;
    /**
     * In exit, decides whether a break that contains aux clips still gets a seek-over scheduled;
     * the public constructor fills it from the card layout-switch setting.
     */
    private final boolean mShouldTreatAuxAsMainContent;

    /**
     * Takes every config value as a parameter instead of reading singletons, and otherwise behaves
     * as the public constructor.
     */
    ServerInsertedAdBreakState(@Nonnull final AdPlaybackStateMachineContext context,
                               @Nonnull final PlaybackEventTransport transport,
                               @Nonnull final AdsConfig adsConfig,
                               @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
                               @Nonnull final TimelineMonitor timelineMonitor,
                               final boolean shouldUnifyMediaEventReporters,
                               final boolean shouldTreatAuxAsMainContent) {
        super(context, transport, adsConfig, playbackMediaEventReporters, timelineMonitor,  shouldUnifyMediaEventReporters);
        mShouldTreatAuxAsMainContent = shouldTreatAuxAsMainContent;
    }

    public ServerInsertedAdBreakState(@Nonnull final AdPlaybackStateMachineContext context,
                                      @Nonnull final PlaybackEventTransport transport,
                                      @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
                                      @Nonnull final TimelineMonitor timelineMonitor) {
        // Reads the ads, media-event-reporter and playback config singletons once, at
        // construction.
        this(context, transport, AdsConfig.getInstance(), playbackMediaEventReporters, timelineMonitor,
                AloysiusConfig.getInstance().shouldUnifyMediaEventReporters(),
                PlaybackConfig.getInstance().shouldSwitchLayoutModeForCard());
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        // The precondition below rejects a null result, so a trigger of any other type fails with
        // IllegalArgumentException before any state is changed.
        final AdBreakTrigger adBreakTrigger = CastUtils.castTo(trigger, AdBreakTrigger.class);
        final PlaybackEventReporter eventReporter = getContext().getPrimaryEventReporter();
        final VideoPlayer primaryPlayer = getContext().getPrimaryPlayer();

        Preconditions.checkArgument(adBreakTrigger != null, "only AdBreakTrigger triggers are handled.");

        // Clears buffer state held from an earlier break before this break starts.
        getContext().getAdBreakBufferContext().reset();
        adBreakTrigger.getBreak().setAdBreakInProgress(true);

        // Starts as "Ad" and is overwritten by each clip in turn, so it ends as the last clip's
        // type; a break with no clips keeps "Ad".
        String adBreakContentType = "Ad";
        for (final AdClip adClip : adBreakTrigger.getBreak().getClips()) {
            adClip.scheduleTimelineEventsWithPrimaryPlayer(mTimelineMonitor, primaryPlayer, eventReporter,
                    getContext().getOfferType());
            adBreakContentType = adClip.getContentType();

            // IVA clips get buffer and time-data listeners only when the primary player is an
            // AmazonVideoPlayer with a SIMID handler and the clip is an AdManagerBasedAdClip; exit
            // removes these same listeners.
            if (adBreakTrigger.getBreak().getIvaClips().contains(adClip)) {
                final AmazonVideoPlayer amazonVideoPlayer = CastUtils.castTo(primaryPlayer, AmazonVideoPlayer.class);
                final AdManagerBasedAdClip ivaAdClip = CastUtils.castTo(adClip, AdManagerBasedAdClip.class);

                if ((amazonVideoPlayer != null && amazonVideoPlayer.getAdClipSimidCreativeJSHandler() != null) &&
                        ivaAdClip != null) {
                    amazonVideoPlayer.addListener(ivaAdClip.getPlaybackSessionBufferEventListener());
                    amazonVideoPlayer.addListener(ivaAdClip.getPlaybackTimeDataEventListener());
                }
            }
        }

        // Legacy content reporting runs only when v2 is off; the content id falls back to the
        // break id when the current period has none.
        if (!mAdsConfig.useContentReportingV2()) {
            final String contentId = getContentIdForCurrentPeriod() != null ? getContentIdForCurrentPeriod() : adBreakTrigger.getBreak().getId();
            /* If the current period has no content type, the content type of the break's clips is used. */
            final String contentType = getContentTypeForCurrentPeriod() != null ? getContentTypeForCurrentPeriod() : adBreakContentType;
            PlaybackContentEvent contentEvent = PlaybackContentEvent.fromLegacy(contentId, getContext(), contentType);
            mAloysiusContentReporter.handlePlaybackContentEvent(contentEvent);
        }

        // Stored before the begin reports so that exit can find the break through
        // getCurrentAdBreak.
        getContext().setCurrentAdBreak(adBreakTrigger.getBreak());
        mAloysiusPlaybackReporter.onBeginAdBreak();
        adBreakTrigger.getBreak().sendAdBreakStart();
        eventReporter.reportMetric("AdEvent", "AdBreakBegin", null, constructAdString(adBreakTrigger.getBreak()), null);

        // A seek target is present when the break was entered by chaptering, for example from the
        // seek state with CHAPTERING_DUE_TO_SEEK; without one, playback is already at the break.
        if (adBreakTrigger.getSeekTarget() != null) {
            final String adBreakId = adBreakTrigger.getBreak().getId();
            final long absolutePos;
            // With the black-frames flag on, the seek lands where the break's content starts after
            // its black frames instead of at its start time.
            if (mAdsConfig.isBlackFramesCxImprovementsEnabled()) {
                absolutePos = adBreakTrigger.getBreak().getAbsoluteStartTimeExcludingBlackFrames().getTotalMilliseconds();
            } else {
                absolutePos = adBreakTrigger.getBreak().getStartTime().getTotalMilliseconds();
            }
            final long seekStartPos = adBreakTrigger.getSeekStartPosition().getTotalMilliseconds();
            // Saved for exit, which seeks back here once the break finishes.
            mPrimaryResumePointInMillisAfterChapter = adBreakTrigger.getSeekTarget().getTotalMilliseconds();

            // Must be set here because exit reads it to choose between seeking out and clearing
            // the seek-out time.
            enableChapter();
            PlayerDLog.logf("ServerInsertedPlaybackSession: SIABS.entry seeking to absolutePosition: %s",
                            TimeSpan.fromMilliseconds(absolutePos));

            // Recorded on the context before the seek is issued, while the else branch sets the
            // same value to -1.
            getContext().setSeekingIntoAdBreakTime(absolutePos);
            primaryPlayer.seekTo(absolutePos);
            sendChapteringReporting(eventReporter, adBreakId, absolutePos, seekStartPos);
        } else {
            /* reset any leftover SeekingIntoAdBreak state */
            getContext().setSeekingIntoAdBreakTime(-1);
            getContext().setSeekingIntoAdBreakAdClip(null);
        }

        // Fired after the break, reports and seek are in place, so the next state sees the current
        // break and any seek-in position.
        doTrigger(new SimpleTrigger<>(AdEnabledPlayerTriggerType.NEXT_AD_CLIP_SERVER_INSERTED, adBreakTrigger
                .getSource()));
        mIsAdBreakInProgress = true;
    }

    /**
     * Sends one chaptering string both as an AdEvent metric and as an AdChapteringEvent; when the
     * break id is null, both carry a null string.
     */
    private void sendChapteringReporting(final PlaybackEventReporter eventReporter, final String adBreakId, final long absolutePosition
                                        , final long seekStartPos) {
        final String chapteringStr = constructChapteringJsonString(adBreakId, absolutePosition, mPrimaryResumePointInMillisAfterChapter, seekStartPos);
        eventReporter.reportMetric(
                "AdEvent",
                "AdChapteringOccurred",
                null,
                chapteringStr,
                null);

        sendAloysiusChapteringReporting(chapteringStr);
    }

    /**
     * Posts the string on the playback event transport, apart from the metric reporter.
     */
    private void sendAloysiusChapteringReporting(final String chapteringInfo) {
        final AdChapteringEvent adChapteringEvent = new AdChapteringEvent(chapteringInfo);
        mPlaybackEventTransport.postEvent(adChapteringEvent);
    }

    /**
     * Closes the break stored by enter; when no break is stored, only the end report and the
     * chapter seek-out below run.
     */
    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak adBreak = getContext().getCurrentAdBreak();
        final VideoPlayer primaryPlayer = getContext().getPrimaryPlayer();
        if (adBreak != null) {
            adBreak.sendAdBreakEnd();
            final Set<AdClip> ivaClips = adBreak.getIvaClips();
            for (final AdClip adClip : adBreak.getClips()) {
                // Every clip of the break is marked played here, whether or not playback reached
                // it.
                final AdManagerBasedAdClip adManagerClip = CastUtils.castTo(adClip, AdManagerBasedAdClip.class);
                adManagerClip.setPlayed(true);
                // Detaches exactly the listeners that enter attached to IVA clips.
                if (ivaClips.contains(adClip)) {
                    primaryPlayer.removeListener(adManagerClip.getPlaybackSessionBufferEventListener());
                    primaryPlayer.removeListener(adManagerClip.getPlaybackTimeDataEventListener());
                }
            }
            getContext().getPrimaryEventReporter().reportMetric("AdEvent", "AdBreakEnd", null, constructAdString(adBreak),
                    null);

            // Prerolls count as consumed only for a break starting at or before zero that ends
            // with NO_MORE_ADS or NO_MORE_ADS_SKIP_TRANSITION, and only when restart tracking is
            // on.
            if (PlayerLifecycleConfig.getInstance().shouldTrackRestartForSsai()) {
                if (adBreak.getAbsoluteStartTime().lessThanEquals(TimeSpan.ZERO) && trigger != null &&
                        (trigger.getType() == AdEnabledPlayerTriggerType.NO_MORE_ADS ||
                                trigger.getType() == AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION)) {
                    getContext().getPlaybackSessionContext().notifyConsumedPrerolls();
                }
            }

            // Cleared on the context while the local reference is still used for scheduling below.
            getContext().setCurrentAdBreak(null);

            // When aux is treated as main content, a break containing aux clips gets no seek-over;
            // otherwise any break gets one. Both branches skip a break that already has one, so
            // repeated exits add no duplicates.
            if (mShouldTreatAuxAsMainContent) {
                if (!adBreak.containAuxClips() && !adBreak.isAdBreakSeekOverScheduled()) {
                    adBreak.scheduleAdBreakSeekOver(adBreak.getStartTime(), getContext().getPrimaryPlayer(),
                            mTimelineMonitor, getContext().getPrimaryEventReporter(), PlaybackPmetMetricReporter.getInstance());
                }
            } else {
                if (!adBreak.isAdBreakSeekOverScheduled()) {
                    adBreak.scheduleAdBreakSeekOver(adBreak.getStartTime(), getContext().getPrimaryPlayer(),
                            mTimelineMonitor, getContext().getPrimaryEventReporter(), PlaybackPmetMetricReporter.getInstance());
                }
            }

        }

        mAloysiusPlaybackReporter.onEndAdBreak();

        // For a chaptered break, the playhead returns to the resume point saved in enter. For
        // example, a seek to 90000 ms that chaptered into a break resumes at 90000 ms with cause
        // AD_CHAPTERING.
        if (isChaptered()) {
            resetChapter();
            PlayerDLog.logf("ServerInsertedPlaybackSession: SIABS.exit seekTo: %s",
                            TimeSpan.fromMilliseconds(mPrimaryResumePointInMillisAfterChapter));

            getContext().setSeekingOutAdBreakTime(mPrimaryResumePointInMillisAfterChapter);
            getContext().getPrimaryPlayer().seekToManifestPosition(
                    mPrimaryResumePointInMillisAfterChapter, SeekAction.SeekCause.AD_CHAPTERING);
        } else {
            // A break that was not chaptered leaves no seek-out pending.
            getContext().setSeekingOutAdBreakTime(-1);
        }

        mIsAdBreakInProgress = false;
    }

    /** whether the current ad break was entered through chaptering */
    private boolean mIsChapteredBreak;

    /** the primary position to resume after chaptered out, in millisecond resolution */
    private long mPrimaryResumePointInMillisAfterChapter;

    /**
     * Cleared in exit so that a later break entered without a seek target does not seek out.
     */
    private void resetChapter() {
        mIsChapteredBreak = false;
    }

    private void enableChapter() {
        mIsChapteredBreak = true;
    }

    private boolean isChaptered() {
        return mIsChapteredBreak;
    }

    /**
     * Returns null when the break id is null. For id b1, start 60000, target 90000 and seek start
     * 45000, it gives "AdBreakId: b1, AdBreakStartInMillseconds: 60000, SeekTargetInMilliseconds:
     * 90000, SeekStartPositionInMilliseconds: 45000". Locale.US fixes the number formatting.
     */
    @Nullable
    private  String constructChapteringJsonString(final String adBreakId,
                                                  final long absoluteStartTimeInMilliseconds,
                                                  final long primaryResumePointInMillisAfterChapter,
                                                  final long seekStartPositionInMilliseconds){
        String chapteringInfoString = null;
        if (adBreakId != null) {
            chapteringInfoString = String.format(Locale.US, "AdBreakId: %s, AdBreakStartInMillseconds: %d, SeekTargetInMilliseconds: %d, " +
                    "SeekStartPositionInMilliseconds: %d", adBreakId, absoluteStartTimeInMilliseconds, primaryResumePointInMillisAfterChapter,
                    seekStartPositionInMilliseconds);
            PlayerDLog.logf("ChapteringInformation: %s", chapteringInfoString);
        }
        return chapteringInfoString;
    }

}
