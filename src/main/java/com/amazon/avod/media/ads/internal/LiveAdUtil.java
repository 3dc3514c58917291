package com.amazon.avod.media.ads.internal;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.SampleStreamState;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LiveAdUtil {
    private LiveAdUtil() { }

    /**
     * Return the current av offset for live ads
     *
     * NOTE: For the code path that should not depend on av sync offsets, use
     * {@link #getRawVideoPositionInMillisecond}.
     *
     * @param videoPlayer The VideoPlayer whose clock is out of sync with actual video clock.
     * @return Current av offset, or 0 if it can't be determined.
     */
    private static long getAvOffsetInMilliseconds(@Nonnull final VideoPlayer videoPlayer) {
        // A missing session, an inactive session, a null protocol, a null stream state, or an
        // IllegalStateException all yield an offset of 0. The raw position then equals the player
        // position.
        try {
            Preconditions.checkNotNull(videoPlayer, "videoPlayer can't be null");
            final ContentSession contentSession = videoPlayer.getContentSession();
            if (contentSession == null) {
                return 0L;
            }

            if (!contentSession.isActive()) {
                return 0L;
            }

            final PlaybackSessionProtocol protocol = getPlaybackSessionProtocol(contentSession);
            if (protocol == null) {
                return 0L;
            }

            final SampleStreamState smoothStreamingState = protocol.getSampleStreamState();
            if (smoothStreamingState == null) {
                return 0L;
            }

            // The conversion truncates, e.g. 1,999,999 ns becomes 1 ms.
            return TimeUnit.NANOSECONDS.toMillis(smoothStreamingState.getAvSyncOffsetInNanoseconds());
        } catch (final IllegalStateException e) {
            PlayerDLog.devf("LiveAdUtil:Can't get avOffset, got exception(%s)", e);
        }

        return 0L;
    }

    /**
     * A helper method to retrieve the {@link PlaybackSessionProtocol} on which the smooth
     * state is stored.
     *
     * @param contentSession content session containing info about the current stream
     * @return PlaybackSessionProtocol instance, or {@code null} if not possible
     *
     * @throws NullPointerException if contentSession is {@code null}
     */
    @Nullable
    private static PlaybackSessionProtocol getPlaybackSessionProtocol(@Nonnull final ContentSession contentSession) {
        // A null session throws NullPointerException here instead of being reported as a missing
        // protocol.
        Preconditions.checkNotNull(contentSession, "contentSession");

        try {
            return contentSession.getProtocol();
        } catch (final IllegalStateException e) {
            PlayerDLog.exceptionf(e, "The protocol of the content session has not been initialized yet.");
            return null;
        }
    }

    /**
     * Gather the current video position of the video player, with the av offset removed.
     *
     * @param videoPlayer The VideoPlayer
     * @return the video position of the video player as milliseconds
     */
    public static long getRawVideoPositionInMillisecond(@Nonnull final VideoPlayer videoPlayer) {
        // Example: a position of 10,000 ms with a 250 ms offset gives 9,750 ms. A negative offset
        // raises the result. A null player throws on getCurrentPosition before the offset is read.
        return videoPlayer.getCurrentPosition() - getAvOffsetInMilliseconds(videoPlayer);
    }
}
