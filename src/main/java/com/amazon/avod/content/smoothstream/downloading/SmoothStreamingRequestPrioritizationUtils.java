package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SmoothStreamingRequestPrioritizationUtils {
    private static final int MANIFEST_SIZE = 1; // For purposes of prioritization, the manifest size isn't particularly relevant.
    private final PriorityTier mLiveCachePriorityTier; // A setting that allows the priority of LIVE_CACHE request to be configured.

    public SmoothStreamingRequestPrioritizationUtils(@Nonnull final SmoothStreamingPlaybackConfig playerConfig) {
        this(playerConfig.getLiveCacheRequestPriorityTier());
    }

    /**
     * Lets the LIVE_CACHE tier be given directly. Null is rejected here, so the switch in
     * computePriority never yields a null tier.
     */
    SmoothStreamingRequestPrioritizationUtils(@Nonnull final PriorityTier liveCachePriorityTier) {
        this.mLiveCachePriorityTier = Preconditions.checkNotNull(liveCachePriorityTier, "liveCachePriorityTier");
    }

    @Nonnull
    public DownloadRequestPriority computeFragmentPriority(@Nonnull final ContentSessionType contentSessionType,
                                                           @Nonnull final SmoothStreamingURI fragmentUri,
                                                           final long playbackPosition) {
        final long durationInNanos = fragmentUri.getDurationInNanos();
        // toSeconds truncates, so a 2.5 s fragment counts as 2 s and any fragment under 1 s gets
        // an estimated size of 0. Example: 2 s at 3,000,000 bps is 6,000,000 bits, 750,000 bytes.
        final long durationInSeconds = TimeUnit.NANOSECONDS.toSeconds(durationInNanos);
        final int bandwidth = fragmentUri.getQualityLevel().getBitrate();

        return computePriority(contentSessionType, fragmentUri, playbackPosition,
                // Fragment size in bytes, estimated from its duration and bitrate.
                (int)DataUnit.BITS.toBytes(durationInSeconds * bandwidth));
    }

    @Nonnull
    public DownloadRequestPriority computeManifestPriority(@Nonnull final ContentSessionType contentSessionType) {
        // Manifests have no URI and no position, so their delta is always 0.
        return computePriority(contentSessionType, null, 0L, MANIFEST_SIZE);
    }

    @Nonnull
    DownloadRequestPriority computePriority(@Nonnull final ContentSessionType contentSessionType,
                                            @Nullable final SmoothStreamingURI fragmentUri,
                                            final long playbackPosition,
                                            final int sizeInBytes) {
        // Compute the difference between the fragment playback position and the current play position.
        // Treat the "Init" and "PSSH" fragments specially.
        long priorityDelta = 0L;
        // Init and PSSH fragments, like manifests, keep delta 0, the same as the fragment being
        // played.
        if (fragmentUri != null && !fragmentUri.isInitFragment() && !fragmentUri.isPsshFragment()) {
            final long fragmentStart = fragmentUri.getPresentationTimeInNanos();

            // Example, fragment at 10 s lasting 2 s: play position 13 s gives Long.MAX_VALUE, 11 s
            // or exactly 12 s gives 0, and 7 s gives 3 s in nanoseconds.
            if (playbackPosition > (fragmentStart + fragmentUri.getDurationInNanos())) {
                priorityDelta = Long.MAX_VALUE; // fragment lies entirely before the play position
            } else if (playbackPosition <= fragmentStart) {
                priorityDelta = Math.abs(fragmentStart - playbackPosition);
            } // else: playbackPosition is between fragmentStart and fragmentEnd, priorityDelta := 0L
        }

        // Map the session type to a priority tier.
        final PriorityTier priorityTier;
        // Switching on a null session type throws NullPointerException. Any session type not
        // listed falls to BACKGROUND.
        switch (contentSessionType) {
            case STREAMING:
            case PROGRESSIVE_PLAYBACK: // Prioritize regular media downloads on the PRIMARY tier.
                priorityTier = PriorityTier.PRIMARY;
                break;
            case STREAMING_CONTINUOUS: // Prioritize anticipatory media downloads on the SECONDARY tier.
                priorityTier = PriorityTier.SECONDARY;
                break;
            case LIVE_CACHE:
                priorityTier = mLiveCachePriorityTier;
                break;
            default: // Any not-so-important download goes to the BACKGROUND tier.
                priorityTier = PriorityTier.BACKGROUND;
                break;
        }

        return new DownloadRequestPriority(priorityTier, sizeInBytes, priorityDelta);
    }
}
