/*
 * Routes start, pause and all three seek calls to an AdEnabledPlaybackManager instead of the
 * wrapped player, and hands the wrapped player to the proxy base through getDelegate. When a
 * TimelineManager is present, duration, position and content-type queries go through it, so
 * callers get main-content figures. Without one, the wrapped player's values or
 * ContentType.UNSUPPORTED come back. Setup happens either through the two-argument constructor or
 * through initialize. The no-argument constructor leaves all three fields null.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerProxy;
import com.amazon.avod.playback.TimelineManager;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Proxy of a {@link VideoPlayer} that routes playback control through an
 * {@link AdEnabledPlaybackManager}.
 */
public class AdEnabledVideoPlayer extends VideoPlayerProxy {

    /**
     * Set by the two-argument constructor or by initialize. Only initialize sets mTimelineManager,
     * so the aux-duration methods need initialize with a non-null timeline manager.
     */
    private VideoPlayer mPlayer;
    private AdEnabledPlaybackManager mAdEnabledPlaybackManager;
    /**
     * Converts between player positions and main-content or aux figures, and classifies manifest
     * times by content type.
     */
    private TimelineManager mTimelineManager;

    /**
     * @deprecated Manual instantiation of this class is discouraged, and is only
     * for use from within dagger.
     */
    @Deprecated
    public AdEnabledVideoPlayer() {
    }

    /**
     * Initializes the player with its dependencies.
     *
     * @param player               The underlying {@link VideoPlayer}.
     * @deprecated Use {@link #AdEnabledVideoPlayer(VideoPlayer, AdEnabledPlaybackManager)}
     */
    @Deprecated
    public void initialize(@Nonnull final VideoPlayer player,
            @Nonnull final AdEnabledPlaybackManager adEnabledPlaybackManager,
            @Nullable final TimelineManager timelineManager) {
        // initialize may be called again; it replaces all three dependencies, and passing null
        // clears the timeline manager.
        mPlayer = checkNotNull(player);
        mAdEnabledPlaybackManager = checkNotNull(adEnabledPlaybackManager);
        mTimelineManager = timelineManager;
    }

    /**
     * Creates the player around the given underlying player and playback manager.
     *
     * @param player    The underlying {@link VideoPlayer}.
     */
    public AdEnabledVideoPlayer(@Nonnull final VideoPlayer player,
                                @Nonnull final AdEnabledPlaybackManager adEnabledPlaybackManager) {
        // This path never sets mTimelineManager, so durations and positions come straight from the
        // wrapped player.
        mPlayer = checkNotNull(player, "primaryPlayer");
        mAdEnabledPlaybackManager = checkNotNull(adEnabledPlaybackManager, "adEnabledPlaybackManager");
    }

    @Override
    protected VideoPlayer getDelegate() {
        checkState(mPlayer != null, "Initialize must be called before the delegate can be retrieved.");
        return mPlayer;
    }

    @Override
    public void start() {
        // Both setup paths assign the manager together with mPlayer, so once this check passes the
        // manager is non-null.
        checkState(mPlayer != null, "Initialize must be called before start.");
        mAdEnabledPlaybackManager.play();
    }

    @Override
    public void pause() {
        checkState(mPlayer != null, "Initialize must be called before pause.");
        mAdEnabledPlaybackManager.pause();
    }

    @Override
    public void seekTo(final long positionMs) {
        checkState(mPlayer != null, "Initialize must be called before seekTo.");
        // For example, a positionMs of 90000 becomes a 90-second TimeSpan target handed to the
        // manager.
        mAdEnabledPlaybackManager.seekTo(TimeSpan.fromMilliseconds(positionMs));
    }

    @Override
    public void seekTo(final long timeMs, @Nonnull final TimeCodePositionType positionType) {
        checkState(mPlayer != null, "Initialize must be called before seekTo.");
        mAdEnabledPlaybackManager.seekTo(TimeSpan.fromMilliseconds(timeMs), positionType);
    }

    @Override
    public void seekToManifestPosition(final long timeMs, @Nonnull final SeekAction.SeekCause cause) {
        // Unlike the other seeks, this one has no mPlayer check and discards cause, so the manager
        // gets the same call as seekTo(long).
        mAdEnabledPlaybackManager.seekTo(TimeSpan.fromMilliseconds(timeMs));
    }

    @Override
    public long getDuration() {
        checkState(mPlayer != null, "Initialize must be called before getDuration.");
        // With a timeline manager, only the main content duration is reported.
        if (mTimelineManager != null) {
            return mTimelineManager.getMainContentDuration().getTotalMilliseconds();
        }
        return mPlayer.getDuration();
    }

    @Override
    public long getAuxContentDuration() {
        checkState(mPlayer != null, "Initialize must be called before getDuration.");
        // Read from the timeline manager, never from the wrapped player.
        return mTimelineManager.getAuxContentDuration().getTotalMilliseconds();
    }

    @Override
    public long getCurrentPosition() {
        checkState(mPlayer != null, "Initialize must be called before getCurrentPosition.");
        // Map the player position to the primary content position, excluding ads.
        final long currentPositionMillis = mPlayer.getCurrentPosition();
        if (mTimelineManager == null) {
            return currentPositionMillis;
        }
        final long primaryPositionInNanos = mTimelineManager.getPositionExcludingAdsInNanos(
                TimeUnit.MILLISECONDS.toNanos(currentPositionMillis));
        // The position goes to the timeline manager in nanoseconds and comes back through
        // TimeUnit.toMillis, which truncates, so 1,999,999 ns yields 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(primaryPositionInNanos);
    }

    @Override
    public long getElapsedAuxDuration() {
        // Takes the wrapped player's current position as input, so the result follows the
        // playhead.
        final long currentPositionMillis = mPlayer.getCurrentPosition();
        final long primaryPositionInNanos = mTimelineManager.getElapsedAuxContentDurationInNanos(
                TimeUnit.MILLISECONDS.toNanos(currentPositionMillis));
        return TimeUnit.NANOSECONDS.toMillis(primaryPositionInNanos);
    }

    @Override
    public long getElapsedAuxDuration(final long timeMs, @Nonnull final TimeCodePositionType positionType) {
        // Same nanosecond round trip for a caller-supplied time, with positionType passed on to
        // the timeline manager.
        final long primaryPositionInNanos = mTimelineManager.getElapsedAuxContentDurationInNanos(
                TimeUnit.MILLISECONDS.toNanos(timeMs), positionType);
        return TimeUnit.NANOSECONDS.toMillis(primaryPositionInNanos);
    }

    @Override
    public long getCurrentAbsolutePosition() {
        // Passed through unchanged, with no timeline translation and no mPlayer check.
        return mPlayer.getCurrentAbsolutePosition();
    }

    @Nonnull
    @Override
    public ContentType getContentType(final long absoluteManifestTime) {
        checkState(mPlayer != null, "Initialize must be called before getDuration.");
        if (mTimelineManager != null) {
            return mTimelineManager.getContentType(absoluteManifestTime);
        }
        // Without a timeline manager there is nothing to classify the manifest time against.
        return ContentType.UNSUPPORTED;
    }
}
