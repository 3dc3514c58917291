package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

/**
 * Computes the latest positions a seek or resume may target, keeping a margin back from the end of
 * content.
 */
public class TimelineUtils {
    private final TimeSpan mResumeMarginFromEnd;
    private final TimeSpan mRequiredCacheSizeForPlayback;
    private final TimeSpan mSeekingBeyondEndMargin;

    public TimelineUtils() {
        // A seek may land within 2 seconds of the end. The resume margin and required cache size
        // come from SmoothStreamingPlaybackConfig.
        this(
                SmoothStreamingPlaybackConfig.INSTANCE.getLastResumablePositionFromEndOfContent(),
                SmoothStreamingPlaybackConfig.INSTANCE.getRequiredCacheSizeForProgressivePlayback(),
                TimeSpan.fromSeconds(2.0));
    }

    TimelineUtils(final TimeSpan resumeMarginFromEnd,
                  final TimeSpan requiredCacheSizeForPlayback,
                  final TimeSpan seekingBeyondEndMargin) {
        mResumeMarginFromEnd = resumeMarginFromEnd;
        mRequiredCacheSizeForPlayback = requiredCacheSizeForPlayback;
        mSeekingBeyondEndMargin = seekingBeyondEndMargin;
    }

    public TimeSpan getLastSeekablePosition(final ContentSession contentSession) {
        return getLastValidPosition(contentSession, mSeekingBeyondEndMargin);
    }

    public TimeSpan getLastResumablePosition(final ContentSession contentSession) {
        final ContentSessionContext context = contentSession.getContext();
        Preconditions.checkNotNull(context, "context");
        // Live streams have no fixed end, so any resume position is allowed.
        if (context.getSpecification().isLiveStream()) {
            return TimeSpan.MAX_VALUE;
        } else {
            return getLastValidPosition(contentSession, mResumeMarginFromEnd);
        }
    }

    /**
     * @param contentSession the current content session in play
     * @param margin the margin beyond the end-time that should be considered to be beyond-the-end.
     * @return the last available time minus the allowed margin, or zero if the margin exceeds that time
     */
    TimeSpan getLastValidPosition(final ContentSession contentSession, final TimeSpan margin) {
        // A null session fails here with IllegalStateException instead of a NullPointerException
        // on the next line.
        Preconditions.checkState(contentSession != null);
        final ContentSessionContext context = contentSession.getContext();
        final TimeSpan baseTime;
        final TimeSpan allowedMargin;

        // For downloads the margin also includes the required cache size. For example, 100 s
        // available with a 10 s cache and a 2 s margin gives 88 s.
        if (context.isDownload()) {
            // If this is downloaded content, the maximum playback time will be different
            // from the duration in the context.
            baseTime = contentSession.getLastAvailableTime();

            // The download may still be considered incomplete. If the customer has a minimum
            // amount of file that must be downloaded, then subtract out a small window.
            // Also ensure that some content will be playable.
            allowedMargin = TimeSpan.add(mRequiredCacheSizeForPlayback, margin);
        } else {
            baseTime = context.getDuration();
            allowedMargin = margin;
        }
        // Clamps to zero instead of returning a negative span. For example, a 1 s base time with a
        // 2 s margin yields zero.
        if (baseTime.compareTo(allowedMargin) < 0) {
            return TimeSpan.ZERO;
        } else {
            return TimeSpan.difference(baseTime, allowedMargin);
        }
    }
}
