/*
 * Handles a seek in content with server-inserted ads. `enter` stores the seek target and reads the
 * current playhead. It asks the break selector for an unplayed break before the target, and
 * `shouldChapter` then runs a chain of checks on that break. If chaptering applies, it fires an
 * AdBreakTrigger whose seek target is the target mapped to a position including ads. That trigger
 * makes the ad break state seek to the break and resume there afterwards. Otherwise it fires a
 * MonitorTrigger, and `exit` maps the stored target to a manifest position and seeks the primary
 * player.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.fsm.TriggerSource;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.playback.smoothstream.ServerInsertedManifestTimelineManager;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.pmet.CardStitchingMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This state handles seeking in content preplanned with server inserted ads.  The primary responsibility of this
 * class is to determine if we are going to chapter into an unplayed adbreak.  If so, it moves to that break.  If not,
 * it moves back to the monitor state to seek directly into content.
 */
public class ServerInsertedSeekState extends AdEnabledPlaybackState {
    /**
     * Set in enter and read by the checks and by exit, so exit relies on enter having run first.
     */
    private TimeSpan mSeekTarget;
    private final AdBreakSelector mBreakSelector;
    /**
     * Used for every position conversion and same-chapter test in this state.
     */
    private final ServerInsertedManifestTimelineManager mServerInsertedManifestTimelineManager;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    private final boolean mShouldSwitchLayoutModeForCard;
    /**
     * Together with the next flag, this applies only when the seek target is not zero, so a seek
     * to zero can still chapter into breaks with aux clips.
     */
    private final boolean mShouldIgnoreChapteringForAdBreakWithAllAuxCards;
    private final boolean mShouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard;

    /**
     * Reads the metric reporter and the card and aux-card config singletons once, at construction.
     */
    public ServerInsertedSeekState(
            final AdPlaybackStateMachineContext context,
            final AdBreakSelector adBreakSelector,
            @Nullable final ServerInsertedManifestTimelineManager serverInsertedManifestTimelineManager) {
        this(context, adBreakSelector, serverInsertedManifestTimelineManager, PlaybackPmetMetricReporter.getInstance(),
                PlaybackConfig.getInstance().shouldSwitchLayoutModeForCard(),
                AuxiliaryCardsConfig.getInstance().shouldIgnoreChapteringForAdBreakWithAllAuxCards(),
                AuxiliaryCardsConfig.getInstance().shouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard());
    }

    private ServerInsertedSeekState(
            final AdPlaybackStateMachineContext context,
            final AdBreakSelector adBreakSelector,
            @Nullable final ServerInsertedManifestTimelineManager serverInsertedManifestTimelineManager,
            final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            final boolean shouldSwitchLayoutModeForCard,
            final boolean shouldIgnoreChapteringForAdBreakWithAllAuxCards,
            final boolean shouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard) {
        super(StandardPlayerStateType.SEEKING, context);
        mBreakSelector = adBreakSelector;
        mServerInsertedManifestTimelineManager = serverInsertedManifestTimelineManager;
        mPmetMetricReporter = playbackPmetMetricReporter;
        mShouldSwitchLayoutModeForCard = shouldSwitchLayoutModeForCard;
        mShouldIgnoreChapteringForAdBreakWithAllAuxCards = shouldIgnoreChapteringForAdBreakWithAllAuxCards;
        mShouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard = shouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final SeekTrigger seekTrigger = CastUtils.castTo(trigger, SeekTrigger.class);
        Preconditions.checkArgument(seekTrigger != null, "Only SeekTrigger triggers are handled.");
        mSeekTarget = seekTrigger.getSeekTarget();
        // The current position is read in milliseconds; the selector below uses this raw value.
        final TimeSpan playHead = TimeSpan.fromMilliseconds(getContext().getVideoPlayerProxy().getCurrentPosition());

        // With layout mode switching for cards, the elapsed aux duration counts towards the play head
        final TimeSpan elapsedAuxDuration = TimeSpan.fromMilliseconds(
                getContext().getVideoPlayerProxy().getElapsedAuxDuration());
        // Only the chapter test uses the value with aux added. For example, a playhead of 300000
        // ms with 20000 ms of elapsed aux gives 320000 ms when layout switching is on.
        final TimeSpan playHeadWithAux = mShouldSwitchLayoutModeForCard ? TimeSpan.add(playHead, elapsedAuxDuration) :
                playHead;
        PlayerDLog.logf("ServerInsertedPlaybackSession: SISS.enter with seekTrigger: %s, playHead: %s, playHeadWithAux: %s",
                mSeekTarget, playHead, playHeadWithAux);

        // Returns null when no unplayed break qualifies, and shouldChapter treats null as no
        // chaptering.
        final AdBreak ab = mBreakSelector.selectPriorBreakIfUnPlayed(getContext().getPlan(), mSeekTarget, playHead);

        if (shouldChapter(ab, playHeadWithAux)) {
            // A seek to zero into a break at zero that contains aux clips lands on the first aux clip.
            boolean isChaperingToBeginningOfAuxContent = mSeekTarget.equals(TimeSpan.ZERO) &&
                                                         ab.containAuxClips() && ab.getStartTime().equals(TimeSpan.ZERO);

            if (isChaperingToBeginningOfAuxContent) {
                //Find the start position of aux clip that lies after chaptered video seek position
                final TimeSpan chapterPosition = new TimeSpan(mServerInsertedManifestTimelineManager.getFirstAuxClipStartPositionInNanos(
                        mSeekTarget.getTotalNanoSeconds()));
                PlayerDLog.logf("ServerInsertedPlaybackSession: Seeking to beginning of aux clip : %s", chapterPosition);
                // Goes to monitoring rather than the break, so no ad break plays; exit then seeks
                // using this trigger's timecode type.
                doTrigger(new MonitorTrigger(chapterPosition, seekTrigger.getTimeCodePositionType()));
                mPmetMetricReporter.reportCardStitchingMetrics(CardStitchingMetrics.CHAPTERING_TO_BEGINNING_OF_AUX);
                return;
            }
            // Maps the requested content position to one that includes ads; the ad break state
            // resumes there after the break.
            final TimeSpan chapterPosition = new TimeSpan(mServerInsertedManifestTimelineManager.getPositionIncludingAdsInNanos
                            (mSeekTarget.getTotalNanoSeconds()));

            PlayerDLog.logf("ServerInsertedPlaybackSession: Triggering AdBreak at : %s. Seeking to: %s",
                    ab.getRelativeStartTime(), chapterPosition);

            // Stamped with the raw playhead, which is also passed as the seek start position and
            // later appears in the chaptering report.
            ab.setAdTriggeredTimeStamp(playHead);
            // The ad break state reads this trigger's seek target to seek into the break.
            doTrigger(new AdBreakTrigger(ab, chapterPosition, playHead, TriggerSource.CHAPTERING_DUE_TO_SEEK));
            mPmetMetricReporter.reportCardStitchingMetrics(CardStitchingMetrics.CHAPTERING);
        } else {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Seeking to : %s", seekTrigger.getSeekTarget());
            // The target stays unconverted here; exit converts it to a manifest position.
            doTrigger(new MonitorTrigger(seekTrigger.getSeekTarget(),
                    seekTrigger.getTimeCodePositionType()));
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // On BEGIN_AD_BREAK no seek is made here; every other trigger makes this state seek the
        // primary player.
        if (trigger.getType() != AdEnabledPlayerTriggerType.BEGIN_AD_BREAK) {
            final MonitorTrigger monitorTrigger = CastUtils.castTo(trigger, MonitorTrigger.class);

            final TimeSpan manifestPosition;
            // A RELATIVE_WITH_AUX_MAIN target already counts aux, so it is mapped from a with-aux
            // position. Other timecode types, and triggers that are not MonitorTriggers, take the
            // content-only mapping.
            if (monitorTrigger != null && monitorTrigger.getTimeCodePositionType() == TimeCodePositionType.RELATIVE_WITH_AUX_MAIN) {
                manifestPosition = new TimeSpan(mServerInsertedManifestTimelineManager.getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos
                        (mSeekTarget.getTotalNanoSeconds()));
            } else {
                manifestPosition = new TimeSpan(mServerInsertedManifestTimelineManager.getPositionIncludingAdsInNanos(
                        mSeekTarget.getTotalNanoSeconds()));
            }

            // Must run before the seek so that the current ad clip is still the one playing.
            reportAdTypeIfStartFromBeginning(manifestPosition);

            PlayerDLog.logf("ServerInsertedPlaybackSession: SISS.exit seekTo: %s => manifest position: %s",
                    mSeekTarget, manifestPosition);

            getContext().getPrimaryPlayer().seekTo(manifestPosition.getTotalMilliseconds());
        } else {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Exiting SSIS.");
        }
    }

    /**
     * Reports only when the mapped position is zero. It reports the current ad clip's type, or
     * "no_adclip_type" with the UNKNOWN value when no clip is current.
     */
    private void reportAdTypeIfStartFromBeginning(@Nonnull final TimeSpan manifestPosition) {
        if (manifestPosition.isZero()) {
            final AdClip currentAdClip = getContext().getCurrentAdClip();
            PlayerDLog.logf("StartFromBeginning initiated.");
            if (currentAdClip != null) {
                mPmetMetricReporter.reportStartFromBeginningEvent(
                        AdClipType.Companion.toReportableString(currentAdClip.getAdClipType()));
            } else {
                mPmetMetricReporter.reportStartFromBeginningEvent(
                        new ReportableString("no_adclip_type", new HashSet<>(), "UNKNOWN"));
            }
        }
    }

    /**
     * Checks run in order: no break, aux-card rules, same break, then whether the target is at or
     * after the break's relative start and crosses a chapter. The first check that fails returns
     * false.
     */
    private boolean shouldChapter(@Nullable final AdBreak selectedAdBreak, final TimeSpan playHeadWithAux) {
        if (selectedAdBreak == null) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring chaptering as selected adBreak is null");
            return false;
        }

        // For example, with this flag on, a seek to 120000 ms over a break made only of aux clips
        // skips chaptering, while a seek to 0 does not.
        if (!mSeekTarget.isZero() && mShouldIgnoreChapteringForAdBreakWithAllAuxCards && selectedAdBreak.areAllAuxClips()) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring chaptering as selected adBreak contain all aux clips");
            return false;
        }

        if (!mSeekTarget.isZero() && mShouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard && selectedAdBreak.hasAuxClip()) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring chaptering as adBreak has atleast one aux clip");
            return false;
        }

        // Seeking inside the break that is already playing never replays it.
        if (areInSameAdBreak(selectedAdBreak, mSeekTarget)) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring chaptering as Source and destination are in same adBreak");
            return false;
        }

        return mSeekTarget.greaterThanEquals(selectedAdBreak.getRelativeStartTime()) &&
                shouldChapter(mSeekTarget, playHeadWithAux);
    }

    /**
     * True when the destination and source lie in different chapters, or whenever the destination
     * is zero, even within one chapter.
     */
    private boolean shouldChapter(@Nonnull final TimeSpan destination, @Nonnull final TimeSpan source) {
        return !mServerInsertedManifestTimelineManager.areInSameChapter(
                destination.getTotalNanoSeconds(), source.getTotalNanoSeconds())
                || destination.isZero();
    }

    /**
     * Compares both positions in nanoseconds against the inclusive range from the break start to
     * start plus duration. For example, a break at 600 s lasting 90 s ends at 690 s, so a current
     * position of 620 s and a destination of 650 s give true.
     */
    private boolean areInSameAdBreak(@Nonnull final AdBreak breakAtSource, @Nonnull final TimeSpan destination) {
        final long breakStartNanos = breakAtSource.getAbsoluteStartTime().getTotalNanoSeconds();
        final long breakEndNanos = breakStartNanos + breakAtSource.getDuration().getTotalNanoSeconds();
        final long currentAbsolutePositionNanos = TimeSpan.fromMilliseconds(
                getContext().getPrimaryPlayer().getCurrentAbsolutePosition()).getTotalNanoSeconds();
        // The destination is mapped as a with-aux position, to match the absolute position of the
        // current playhead.
        final long destinationPrimaryPositionWithAdsAndAuxNanos = mServerInsertedManifestTimelineManager.getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(destination.getTotalNanoSeconds());
        return breakStartNanos <= currentAbsolutePositionNanos
                && breakStartNanos <= destinationPrimaryPositionWithAdsAndAuxNanos
                && breakEndNanos >= currentAbsolutePositionNanos
                && breakEndNanos >= destinationPrimaryPositionWithAdsAndAuxNanos;
    }
}
