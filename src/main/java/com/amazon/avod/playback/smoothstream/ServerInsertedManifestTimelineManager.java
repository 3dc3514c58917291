/*
 * Keeps a playback timeline for streams with ads inserted by the server, and maps positions
 * between main-only, main-plus-aux and full ad-inclusive timelines. An ad plan arrives through
 * notifyAdPlanRetrievalComplete, which starts an initialization latch, fills the duration fields
 * and builds range-keyed vector maps through ServerInsertedTimelineManagerUtil. Every query checks
 * that the latch is initialized. A zero ad plan duration makes every conversion pass its input
 * through unchanged. Conversion errors are reported as metrics and the input position is returned
 * instead of failing.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.playback.TimelineManager;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.ServerInsertedStreamPmetMetrics;
import com.amazon.avod.qahooks.PlaybackRequestParamsLogger;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;

/**
 * Manages timelines when content is played back with server inserted ads and without ads.
 * It also supports getting position including aux content from position including ads
 * and position excluding ads.
 */
public class ServerInsertedManifestTimelineManager implements TimelineManager {

    private static final long DEFAULT_DURATION = 0;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private AdPlan mAdPlan;
    private final VideoPresentationEventReporter mPresentationEventReporter;
    // Timeline duration of content excluding ads(Main)
    private TimeSpan mMainDuration = TimeSpan.ZERO;
    // Timeline duration of main content plus the ad plan duration
    private TimeSpan mTotalDuration = TimeSpan.ZERO;
    /**
     * Total ad plan duration as reported by the plan. Zero here is the switch that makes every
     * query skip the vector maps and treat the stream as pure main content.
     */
    private TimeSpan mAdPlanDuration = TimeSpan.ZERO;
    // Total duration of aux content segments
    private TimeSpan mAuxContentDuration = TimeSpan.ZERO;
    // Duration of content on Mainline without breaks applied.
    private final TimeSpan mDurationFromSpec;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    /**
     * Stays null until createTimelineVectorsFromAdPlan runs with a plan that has at least one
     * break. The query methods only read it when mAdPlanDuration is non-zero.
     */
    @Nullable
    private ServerInsertedTimelineManagerVectorMaps mServerInsertedTimelineManagerVectorMaps;
    /**
     * Latch timeout in milliseconds. It is passed to mInitializationLatch.start with
     * TimeUnit.MILLISECONDS.
     */
    private final Long mTimeoutDuration;
    /**
     * Stored only by the first call of the two-argument notifyAdPlanRetrievalComplete. Later calls
     * and the one-argument overload reuse this stored instance.
     */
    private AdPlaybackStateMachineContext mPlaybackStateMachineContext;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Guards the latch start so that only the first notification stores the state machine context
     * and starts the timeout. Repeated or racing notifications cannot start the latch twice.
     */
    private final AtomicBoolean mInitializationLatchStarted = new AtomicBoolean(false);

    /**
     * Package-private constructor that takes every collaborator and the timeout, so callers in
     * this package can supply their own. Every argument except durationFromSpec is null-checked at
     * once.
     */
    ServerInsertedManifestTimelineManager(@Nonnull final PlaybackSessionContext psc,
                                      @Nonnull final VideoPresentationEventReporter presentationEventReporter,
                                      @Nonnull final AdPlan adPlan,
                                      @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                                      @Nullable final TimeSpan durationFromSpec,
                                      @Nonnegative final Long initializationTimeout) {
        mPlaybackSessionContext = Preconditions.checkNotNull(psc, "playbackSessionContext");
        mPresentationEventReporter =
                Preconditions.checkNotNull(presentationEventReporter, "VideoPresentationEventReporter");
        mAdPlan = Preconditions.checkNotNull(adPlan, "adPlan");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "pmetMetricReporter");
        mDurationFromSpec = durationFromSpec;
        mTimeoutDuration = Preconditions.checkNotNull(initializationTimeout, "timeline manager timeout duration");
    }

    /**
     * Starts with the empty ad plan, the shared metric reporter and the timeout from AdsConfig.
     * The real plan replaces the empty one later through notifyAdPlanRetrievalComplete.
     */
    public ServerInsertedManifestTimelineManager(@Nonnull final PlaybackSessionContext psc,
                                      @Nonnull final VideoPresentationEventReporter presentationEventReporter,
                                      @Nullable final TimeSpan durationFromSpec) {
        this(psc, presentationEventReporter, EmptyAdPlan.INSTANCE,
                PlaybackPmetMetricReporter.getInstance(), durationFromSpec, AdsConfig.getInstance().getTimelineManagerInitializationTimeoutInMilliseconds());
    }

    /**
     * Initially zero. After init it is the playable duration minus the ad plan duration, or one of
     * the fallbacks chosen in getMainDuration.
     */
    @Override
    @Nonnull
    public TimeSpan getMainContentDuration() {
        return mMainDuration;
    }

    /**
     * Sum of all AUX clip durations, computed by getAuxContentDuration during init.
     */
    @Override
    public TimeSpan getAuxContentDuration() {
        return mAuxContentDuration;
    }

    /**
     * Maps a main-content position, which excludes both ads and aux content, to the position on
     * the ad-inclusive timeline.
     */
    @Override
    public long getPositionIncludingAdsInNanos(@Nonnegative final long mainContentPositionNanos) {
        // Throws IllegalArgumentException until the latch reports initialized, even though the ad
        // plan may already be stored.
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return mainContentPositionNanos;
        } else {
            try {
                // Map position excluding ads AND excluding aux content -> position with ads, excluding aux content
                return ServerInsertedTimelineManagerUtil.getPositionIncludingAdsFromPositionExcludingAdsInNanos(
                        mServerInsertedTimelineManagerVectorMaps, mainContentPositionNanos, ServerInsertedTimelineVectorType.MAIN);
            } catch (final IllegalArgumentException exception) {
                // The caller gets the unconverted position back, so playback continues with
                // possibly offset positions instead of failing.
                reportMetric("ServerInsertedTimelineError", String.format("ServerInsertedPlaybackSession: Encountered issue while converting " +
                        "position with ads to position without ads for main vector.  %s", exception.getMessage()));
                return mainContentPositionNanos;
            }
        }
    }

    /**
     * @param positionNanos current timeline position in nanos.
     * @return position in nanos to the start of the first aux clip.
     */
    @Override
    public long getFirstAuxClipStartPositionInNanos(@Nonnegative final long positionNanos) {
        // Delegates to the util, which looks up the first aux clip from the vector maps. Without
        // ads the given position is returned as is.
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return positionNanos;
        } else {
            try {
                return ServerInsertedTimelineManagerUtil.getFirstAuxClipStartPositionInNanos(
                        mServerInsertedTimelineManagerVectorMaps, positionNanos);
            } catch (final IllegalArgumentException exception) {
                reportMetric("ServerInsertedTimelineError",
                        String.format("ServerInsertedPlaybackSession: Encountered issue while fetching the aux clip " +
                                "start position.  %s", exception.getMessage()));
                return positionNanos;
            }
        }
    }

    /**
     * Inverse of getPositionIncludingAdsInNanos. It strips ad time from a position on the
     * ad-inclusive timeline and does not require the input to be non-negative.
     */
    @Override
    public long getPositionExcludingAdsInNanos(final long positionIncludingAdsNanos) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");


        if (mAdPlanDuration.isZero()) {
            return positionIncludingAdsNanos;
        } else {
            try {
                // Map position IncludingAds -> position excludingAds Vector, excluding aux content
                return ServerInsertedTimelineManagerUtil.getPositionExcludingAdsInNanos(
                        mServerInsertedTimelineManagerVectorMaps, positionIncludingAdsNanos);
            } catch (final IllegalArgumentException exception) {
                reportMetric("ServerInsertedTimelineError", String.format("Encountered issue while converting playback " +
                        "position excluding ads to playback position with ads.  %s", exception.getMessage()));
                return positionIncludingAdsNanos;
            }
        }
    }

    /**
     * Converts a position that counts aux content but not ads into the full timeline position that
     * counts ads, aux and main. areInSameChapter relies on this conversion for both of its inputs.
     */
    @Override
    public long getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(@Nonnull final long timelinePositionNanos) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return timelinePositionNanos;
        } else {
            try {
                // Map position with aux + main -> full position with aux + ads + main
                return ServerInsertedTimelineManagerUtil
                        .getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(
                                mServerInsertedTimelineManagerVectorMaps, timelinePositionNanos);
            } catch (final IllegalArgumentException exception) {
                reportMetric("ServerInsertedTimelineError", String.format("ServerInsertedPlaybackSession: Encountered issue while " +
                        "converting position with aux + main to position with ads + aux + main vector.  %s", exception.getMessage()));
                return timelinePositionNanos;
            }
        }
    }

    /**
     * Returns how much aux content lies before the given position. It is 0 when there are no ads
     * or when the util rejects the input.
     */
    @Override
    public long getElapsedAuxContentDurationInNanos(final long contentSpacePositionInNanos) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return 0;
        } else {
            try {
                return ServerInsertedTimelineManagerUtil.getElapsedAuxContentDurationInNanos(mServerInsertedTimelineManagerVectorMaps,
                        contentSpacePositionInNanos);
            } catch (final IllegalArgumentException exception) {
                reportMetric("ServerInsertedTimelineError", String.format("ServerInsertedPlaybackSession: Encountered issue " +
                        "getting elapsed aux content duration -  %s", exception.getMessage()));
                return 0;
            }
        }
    }

    /**
     * Same as the single-argument overload, but the util also receives the TimeCodePositionType.
     * The type is null-checked only after the latch check.
     */
    @Override
    public long getElapsedAuxContentDurationInNanos(final long contentSpacePositionInNanos,
                                             @Nonnull final TimeCodePositionType timeCodePositionType) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");
        Preconditions.checkNotNull(timeCodePositionType, "TimeCodePositionType");

        if (mAdPlanDuration.isZero()) {
            return 0;
        } else {
            try {
                return ServerInsertedTimelineManagerUtil.getElapsedAuxContentDurationInNanos(mServerInsertedTimelineManagerVectorMaps,
                        contentSpacePositionInNanos, timeCodePositionType);
            } catch (final IllegalArgumentException exception) {
                reportMetric("ServerInsertedTimelineError", String.format("ServerInsertedPlaybackSession: Encountered issue " +
                        "getting elapsed aux content duration -  %s", exception.getMessage()));
                return 0;
            }
        }
    }

    /**
     * Takes milliseconds, unlike the nanosecond methods around it. For example, 1,500 ms becomes
     * 1,500,000,000 ns before the lookup. Unlike the conversions, exceptions from the util are not
     * caught here.
     */
    @Override
    @Nonnull
    public ContentType getContentType(final long positionMillis) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return ContentType.MAIN;
        } else {
            final long positionNanoseconds = TimeSpan.fromMilliseconds(positionMillis).getTotalNanoSeconds();
            return ServerInsertedTimelineManagerUtil.getContentType(mServerInsertedTimelineManagerVectorMaps, positionNanoseconds);
        }
    }

    /**
     * Both positions are first lifted onto the full ad-and-aux timeline, then compared chapter by
     * chapter in the vector maps. Without an ad plan this returns false, even for equal positions.
     */
    public boolean areInSameChapter(final long positionNanosOne, final long positionNanosTwo) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        if (mAdPlanDuration.isZero()) {
            return false;
        }

        return ServerInsertedTimelineManagerUtil.areInSameChapter(
                mServerInsertedTimelineManagerVectorMaps,
                getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(positionNanosOne),
                getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(positionNanosTwo));
    }

    /**
     * Builds the vector maps from mAdPlan and mTotalDuration, so init must set both durations
     * first. A plan with no breaks leaves the maps unset and only reports an empty plan metric.
     */
    void createTimelineVectorsFromAdPlan() {
        if (mAdPlan.getBreaks().size() == 0) {
            reportMetric("AdEmptyAdPlan", "Encountered adPlan with zero adBreaks.");
            reportPmetMetric(ServerInsertedStreamPmetMetrics.EMPTY_AD_PLAN);
            return;
        }
        mServerInsertedTimelineManagerVectorMaps = ServerInsertedTimelineManagerUtil.createTimelineVectorMaps(
                mAdPlan, mTotalDuration.getTotalNanoSeconds());

        final JSONArray timelineSegmentsArray = new JSONArray();
        // Iterates the ad-inclusive vectors in range order, logging each one and collecting it
        // into a JSON array for a single summary metric.
        for (final Map.Entry<Range<Long>, ServerInsertedTimelineVector> vector
                : mServerInsertedTimelineManagerVectorMaps.getVectorsIncludingAds()
                .asMapOfRanges().entrySet()) {
            final ServerInsertedTimelineVector item = vector.getValue();
            PlayerDLog.logf("ServerInsertedPlaybackSession: Item: %s", item.toString());
            // Debug builds also hand each vector to the QA request logger.
            if (Framework.isDebugConfigurationEnabled()) {
                PlaybackRequestParamsLogger.INSTANCE.onServerInsertedPlaybackSession(item);
            }
            timelineSegmentsArray.put(item);
        }
        reportMetric("ServerInsertedTimelineCreated", timelineSegmentsArray.toString());
    }

    /**
     * Re-initializes from a new plan and asks the state machine to refresh its timeline. It needs
     * the two-argument overload to have run first, because that call stores
     * mPlaybackStateMachineContext. Without a content session and its context it returns early and
     * changes nothing.
     */
    @Override
    public void notifyAdPlanRetrievalComplete(@Nonnull final AdPlan adPlan) {
        final ContentSession contentSession = mPlaybackSessionContext.getContentSession();

        if (contentSession == null || contentSession.getContext() == null) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Early return,  encountered empty(null) contentSession.");
            return;
        }

        init(adPlan);
        mPlaybackStateMachineContext.updateTimeline();
    }

    @Override
    public void notifyAdPlanRetrievalComplete(@Nullable final AdPlan adPlan, @Nonnull final AdPlaybackStateMachineContext playbackStateMachineContext) {
        // getAndSet makes the first caller the only one to store the context and start the timed
        // latch. The isInitialized check keeps an already completed latch from being restarted.
        if (!mInitializationLatchStarted.getAndSet(true) && !mInitializationLatch.isInitialized()) {
            mPlaybackStateMachineContext = Preconditions.checkNotNull(playbackStateMachineContext, "playbackStateMachineContext");
            mInitializationLatch.start(mTimeoutDuration, TimeUnit.MILLISECONDS);
        }

        // If the server returns an empty AdPlan, or if the AdPlan from the server is null
        if (adPlan == null || adPlan == EmptyAdPlan.INSTANCE) {
            reportMetric("AdEmptyAdPlan", "ServerInsertedPlaybackSession: Encountered " +
                    "empty(null) adplan. aborting Timeline creation.");
            reportPmetMetric(ServerInsertedStreamPmetMetrics.EMPTY_AD_PLAN);
        } else {
            init(adPlan);
        }

        // The latch must be completed before setPlaybackStartTime, which checks isInitialized and
        // converts positions. It is completed even for an empty plan, so queries are unblocked
        // either way.
        if (!mInitializationLatch.isInitialized()) {
            mInitializationLatch.complete();
        }

        setPlaybackStartTime(mPlaybackStateMachineContext);
    }

    /**
     * Order matters here. The main duration depends on the ad plan duration, the total depends on
     * both, and createTimelineVectorsFromAdPlan reads mAdPlan and mTotalDuration.
     */
    private void init(@Nonnull final AdPlan adPlan) {
        for (final AdBreak adBreak : adPlan.getBreaks()) {
            PlayerDLog.devf("ServerInsertedPlaybackSession: ad break id: %s", adBreak.getId());
        }
        mAdPlan = Preconditions.checkNotNull(adPlan);
        mAdPlanDuration = adPlan.getDuration();
        mMainDuration = getMainDuration(mAdPlanDuration);
        mAuxContentDuration = getAuxContentDuration(adPlan);
        mTotalDuration = TimeSpan.add(mMainDuration, mAdPlanDuration);
        createTimelineVectorsFromAdPlan();

        reportMetric("ServerInsertedTimelineInformation", String.format(
            "TotalDuration: %s, MainDuration: %s, AdsDuration: %s", mTotalDuration, mMainDuration, mAdPlanDuration));
    }

    /**
     * Sums only clips typed AUX across all breaks. For example, aux clips of 10 s and 5 s in
     * different breaks give 15 s, and ad clips add nothing.
     */
    @Nonnull
    private TimeSpan getAuxContentDuration(@Nonnull final AdPlan adPlan) {
        TimeSpan auxContentDuration = TimeSpan.ZERO;
        for (final AdBreak adBreak : adPlan.getBreaks()) {
            for (final AdClip adClip : adBreak.getClips()) {
                if (adClip.getAdClipType() == AdClipType.AUX) {
                    auxContentDuration = TimeSpan.add(auxContentDuration, adClip.getDuration());
                }
            }
        }
        return auxContentDuration;
    }

    /**
     * Picks the first usable source in this order: the content session, the spec duration, then
     * the first content URL. TimeSpan.MAX_VALUE is the last resort.
     */
    @Nonnull
    private TimeSpan getMainDuration(@Nonnull final TimeSpan adPlanDuration) {
        final ContentSession contentSession = mPlaybackSessionContext.getContentSession();
        if (contentSession != null && contentSession.getContext() != null) {
            try {
                // Get the total duration of content without ad pods from the duration of playable.
                final TimeSpan playableDuration = contentSession.getContext().getDuration();
                PlayerDLog.logf("ServerInsertedPlaybackSession: Fetched duration from content session: %s", playableDuration);
                return TimeSpan.difference(playableDuration, adPlanDuration);
            } catch (final IllegalStateException e) {
                PlayerDLog.warnf("ServerInsertedPlaybackSession: Failed to get duration from content session, fallback to %s, %s",
                        TimeSpan.MAX_VALUE, e);
                return TimeSpan.MAX_VALUE;
            }
        } else if (mDurationFromSpec != null && !mDurationFromSpec.isZero()) {
            PlayerDLog.logf("ServerInsertedPlaybackSession: Fetched main duration from spec: %s", mDurationFromSpec);
            return mDurationFromSpec;
        } else {
            // Reads only the first content URL's duration in milliseconds. A zero duration falls
            // through to MAX_VALUE.
            final TimeSpan durationFromUrl = TimeSpan.fromMilliseconds(mPlaybackSessionContext.getAudioVideoUrls().getContentUrls().get(0).getDurationMillis());
            if (!durationFromUrl.isZero()) {
                PlayerDLog.logf("ServerInsertedPlaybackSession: Fetched main duration from url: %s", durationFromUrl);
                return durationFromUrl;
            } else {
                PlayerDLog.warnf("ServerInsertedPlaybackSession: Content session is not initialized, fallback to %s", TimeSpan.MAX_VALUE);
                return TimeSpan.MAX_VALUE;
            }
        }
    }

    /**
     * A VideoSpec start time is given in main-content time. When it is non-zero, it is converted
     * to the ad-inclusive timeline so playback starts at the right place. A zero start time leaves
     * the spec untouched.
     */
    private void setPlaybackStartTime(final AdPlaybackStateMachineContext playbackStateMachineContext) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");

        final TimeSpan videoSpecStartTime = mPlaybackSessionContext.getVideoSpec().getStartTime();
        if (!videoSpecStartTime.equals(TimeSpan.ZERO)) {
            final TimeSpan playbackStartTime =
                    new TimeSpan(getPositionIncludingAdsInNanos(videoSpecStartTime.getTotalNanoSeconds()));
            PlayerDLog.logf("ServerInsertedPlaybackSession: VideoSpec start time: %s, VideoSpec start time including ads: %s",
                    videoSpecStartTime, playbackStartTime);
            updateVideoSpecificationStartTime(playbackStartTime, playbackStateMachineContext);
        }
    }

    /**
     * Rebuilds the spec with only the start time changed. It stores the new spec in both the
     * session context and the state machine context so they agree.
     */
    private void updateVideoSpecificationStartTime(@Nonnull final TimeSpan newStartTime,
                                                   final AdPlaybackStateMachineContext playbackStateMachineContext) {
        Preconditions.checkArgument(mInitializationLatch.isInitialized(), "notifyRetrievalComplete() needs "
                + "to be called before you use this method because the ad plan has not been retrieved.");
        Preconditions.checkNotNull(newStartTime, "playbackStartTime");

        final VideoSpecification newVideoSpec = VideoSpecification.newBuilder(mPlaybackSessionContext.getVideoSpec())
                .setStartTime(newStartTime).build();

        mPlaybackSessionContext.setVideoSpec(newVideoSpec);
        playbackStateMachineContext.setVideoSpecification(newVideoSpec);
    }

    /**
     * Sends the event under the "AdEvent" category with the given type and message, and echoes the
     * message to the dev log.
     */
    private void reportMetric(@Nonnull final String type,
                              @Nonnull final String message) {
        mPresentationEventReporter.getPlaybackReporter().reportMetric("AdEvent",
                type, null, message, null);
        PlayerDLog.devf("ServerInsertedPlaybackSession: %s", message);
    }

    /**
     * Sends a server-inserted stream metric through the reporter supplied at construction, which
     * is the shared instance when the public constructor is used.
     */
    private void reportPmetMetric(@Nonnull final ServerInsertedStreamPmetMetrics metrics) {
        mPlaybackPmetMetricReporter.reportServerInsertedStreamMetrics(metrics);
    }
}
