package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Deletion policy that keeps fragments within a variable duration range around the playhead.
 * The look-ahead part of that range grows up to StreamingFutureBufferSizeSeconds if the playhead is far enough
 * from the live edge.
 */
public class DynamicSlidingWindowPolicy implements RetentionPolicy {
    private final AtomicBoolean mIsDisposed = new AtomicBoolean(false);
    private final ContentSessionState mContentSessionState;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;
    private final Heuristics mHeuristics;

    /**
     * Creates a new instance of {@link DynamicSlidingWindowPolicy}. The instance depends on {@link SmoothStreamingPlaybackConfig} to define the sliding window policy.
     * Do not use unless you have a specific need to override the {@link SmoothStreamingPlaybackConfig} singleton
     * @param contentSessionState An instance of {@link ContentSessionState}
     * @param config SmoothStreamingPlaybackConfig
     * @param liveStreamingPlaybackConfig LiveStreamingPlaybackConfig
     * @param heuristics The Heuristics object that will be used to compute the desired retention length.
     */
    DynamicSlidingWindowPolicy(
            @Nonnull final ContentSessionState contentSessionState,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
            @Nonnull final Heuristics heuristics) {
        mContentSessionState = Preconditions.checkNotNull(contentSessionState, "contentSessionState");
        mConfig = Preconditions.checkNotNull(config, "config");
        mLiveStreamingPlaybackConfig = Preconditions.checkNotNull(liveStreamingPlaybackConfig, "liveStreamingPlaybackConfig");
        mHeuristics = Preconditions.checkNotNull(heuristics, "heuristics");
    }

    /**
     * Creates a new instance of {@link DynamicSlidingWindowPolicy}. The instance will use the singletons
     * @param contentSessionState An instance of {@link ContentSessionState}
     * @param heuristics The Heuristics object that will be used to compute the desired retention length.
     */
    public DynamicSlidingWindowPolicy(final ContentSessionState contentSessionState, final Heuristics heuristics) {
        // Uses the config singletons. The four-argument constructor exists to pass other config
        // instances.
        this(contentSessionState, SmoothStreamingPlaybackConfig.INSTANCE,
                LiveStreamingPlaybackConfig.getInstance(), heuristics);
    }

    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment,
                                final long playHeadInNanoseconds,
                                @Nonnull final ContentSessionContext contentSessionContext) {
        // A disposed policy keeps nothing.
        if (mIsDisposed.get()) {
            return false;
        }

        try {
            // Expired fragments are dropped before any window math, even if they lie next to the
            // playhead.
            if (targetFragment.isExpired()) {
                PlayerDLog.devf("DynamicSlidingWindowPolicy: targetFragment %s is expired, playheadInNanos: %d ", targetFragment, playHeadInNanoseconds);
                return false;
            }

            // The live edge is taken from the content session state.
            final long liveEdgeInNanoseconds = mContentSessionState.getMediaTimeWindowEndNanos();
            // The threshold is the live edge pushed out by the live future buffer. For example, a
            // live edge at 100 s plus a 10 s buffer gives a threshold of 110 s.
            final long currentLiveThresholdInNanoseconds = liveEdgeInNanoseconds
                    + TimeUnit.SECONDS.toNanos(mLiveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(mHeuristics));

            // The current dynamic front margin is subtracted from the distance to the live threshold.
            final long lookAheadInNanoseconds = Math.min(
                    TimeUnit.SECONDS.toNanos(mConfig.getStreamingFutureBufferSizeSeconds(mHeuristics)),
                    currentLiveThresholdInNanoseconds - playHeadInNanoseconds - mContentSessionState.getLiveDynamicFrontMargin().getCurrentFrontMarginNanos()
            );

            // The start is clamped at 0 so a playhead near the beginning never gives a negative
            // start. For example, a playhead at 5 s with a 20 s past buffer starts at 0.
            final long windowStartInNanoseconds = Math.max(playHeadInNanoseconds - TimeUnit.SECONDS.toNanos(mConfig.getStreamingPastBufferSizeSeconds(mHeuristics)), 0);
            // The look-ahead is the smaller of the configured future buffer and the room left
            // before the threshold, minus the front margin. For example, a threshold of 110 s, a
            // playhead of 95 s and a 3 s margin leave 12 s; with a 30 s config this gives an end
            // of 107 s. If the playhead passes the threshold minus the margin, the look-ahead
            // becomes negative and the end falls before the playhead.
            final long windowEndInNanoseconds = playHeadInNanoseconds + lookAheadInNanoseconds;

            final long targetFragmentStartTimeInNanoseconds = targetFragment.getPresentationTimeInNanos();
            final long targetFragmentEndTimeInNanoseconds = targetFragmentStartTimeInNanoseconds + targetFragment.getDurationInNanos();

            // A fragment is deleted only when it lies wholly outside the window. One that touches
            // a bound, such as an end equal to the window start, is kept.
            final boolean shouldDelete = windowStartInNanoseconds > targetFragmentEndTimeInNanoseconds || targetFragmentStartTimeInNanoseconds > windowEndInNanoseconds;

            if (shouldDelete) {
                PlayerDLog.devf("DynamicSlidingWindowPolicy: targetFragment %s should be deleted, playHeadInNanoseconds %d, currentLiveThresholdInNanoseconds %d, lookAheadInNanoseconds %d, windowStartInNanoseconds %d, windowEndInNanoseconds %d, fragmentRange %s",
                        targetFragment, playHeadInNanoseconds, currentLiveThresholdInNanoseconds, lookAheadInNanoseconds, windowStartInNanoseconds,
                        windowEndInNanoseconds, String.format(Locale.US, "[%s-%s]", Long.toString(targetFragmentStartTimeInNanoseconds), Long.toString(targetFragmentEndTimeInNanoseconds)));
            }

            return !shouldDelete;
        } catch (IndexOutOfBoundsException e) {
            // Any IndexOutOfBoundsException raised in the block leads to deletion instead of
            // propagating to the caller.
            PlayerDLog.exceptionf(e, "DynamicSlidingWindowPolicy throwing IOOBE: ");
            return false;
        }
    }

    @Override
    public void dispose() {
        mIsDisposed.set(true);
    }
}
