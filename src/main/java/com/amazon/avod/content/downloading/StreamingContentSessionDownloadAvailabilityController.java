/*
 * Decides, for each content session, whether secondary (auxiliary) downloads may run, using the
 * heuristics' moving-average bandwidth and the buffer fullness passed to each onBufferSizeChange
 * call. While disallowed, the start thresholds apply; while allowed, the maintain thresholds
 * apply. Each flip of the verdict is pushed to the DownloadService and announced on the event bus.
 * When configured, onPrimaryDownloadStateChange can overwrite the flag directly, and
 * secondaryDownloadsAllowed reads it. All of these share the allowed flag and the cancellation
 * count under a single mutex.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.event.ContentEventSecondaryDownloadEligibilityStateChanged;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link DownloadAvailabilityController} implementation for streaming content sessions.
 * <p>
 * Working in per session context, this class decides whether secondary downloads are allowed,
 * depending on the average bandwidth observed and the current buffer fullness.
 * <p>
 * If configured to listen for primary download events, secondary downloads are disallowed
 * while the primary download is active.
 * <p>
 * Each transition to the disallowed state counts as a cancellation; once the configured maximum
 * is reached, secondary downloads stay disabled for the session.
 * <p>
 * Relevant configurable parameters are
 * <ul>
 * <li>{@link HeuristicsPlaybackConfig#getMinBandwidthToStartAuxiliaryDownloadKbps()}
 * <li>{@link HeuristicsPlaybackConfig#getMinBufferFullnessToStartAuxiliaryDownloadSeconds()}
 * <li>{@link HeuristicsPlaybackConfig#getMinBandwidthToMaintainAuxiliaryDownloadKbps()}
 * <li>{@link HeuristicsPlaybackConfig#getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds()}
 * <li>{@link HeuristicsPlaybackConfig#getMaxAuxiliaryRequestsCancellation()}
 * </ul>
 */
public class StreamingContentSessionDownloadAvailabilityController implements DownloadAvailabilityController {

    /**
     * Marker object to use for synchronization purposes.
     */
    private final Object mMutex = new Object();

    /**
     * Source of the moving-average bandwidth, which is read again on every buffer size change.
     */
    @Nonnull
    private final Heuristics mHeuristics;

    @Nonnull
    private final ContentSessionContext mSessionContext;

    @Nonnull
    private final ContentManagementEventBus mEventDispatcher;

    @Nonnull
    private final HeuristicsPlaybackConfig mHeuristicsConfig;

    @Nonnull
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;

    /**
     * Read once at construction; when false, onPrimaryDownloadStateChange has no effect at all.
     */
    private final boolean mShouldListenForPrimaryDownloadEvents;

    /**
     * Counts the transitions to disallowed that the caller did not report as already cancelled.
     * Nothing shown ever lowers it, so once it reaches the configured maximum it holds there for
     * the session.
     */
    private int mSecondaryDownloadCancellationCount;

    // Whether secondary downloads are currently allowed; each change is passed on to the download service.
    private boolean mSecondaryDownloadsAllowed;

    /**
     * Takes both configs explicitly. The public constructor delegates here with the heuristics'
     * own config and the shared SmoothStreamingPlaybackConfig instance.
     */
    StreamingContentSessionDownloadAvailabilityController(@Nonnull final Heuristics heuristics,
                                                @Nonnull final ContentSessionContext sessionContext,
                                                @Nonnull final ContentManagementEventBus eventDispatcher,
                                                @Nonnull final HeuristicsPlaybackConfig heuristicsPlaybackConfig,
                                                @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig) {
        mHeuristics = Preconditions.checkNotNull(heuristics, "heuristics");
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mEventDispatcher = Preconditions.checkNotNull(eventDispatcher, "eventDispatcher");
        mHeuristicsConfig = Preconditions.checkNotNull(heuristicsPlaybackConfig, "HeuristicsPlaybackConfig");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");
        mShouldListenForPrimaryDownloadEvents = mSmoothStreamingPlaybackConfig.shouldListenForPrimaryDownloadEvents();
    }

    public StreamingContentSessionDownloadAvailabilityController(@Nonnull final Heuristics heuristics,
                                                @Nonnull final ContentSessionContext sessionContext,
                                                @Nonnull final ContentManagementEventBus eventDispatcher) {
        // heuristics is null-checked here, before getHeuristicsPlaybackConfig is called on it in
        // the same argument list. A null argument therefore fails with the named precondition
        // rather than inside that call.
        this(Preconditions.checkNotNull(heuristics, "heuristics"),
                sessionContext,
                eventDispatcher,
                heuristics.getHeuristicsPlaybackConfig(),
                SmoothStreamingPlaybackConfig.INSTANCE);
    }

    @Override
    public void onPrimaryDownloadStateChange(final boolean isActive) {
        // Only sets the flag. It does not notify the download service, post an event or count a
        // cancellation. The next onBufferSizeChange compares its own verdict against this
        // overwritten value.
        if (mShouldListenForPrimaryDownloadEvents) {
            synchronized (this.mMutex) {
                mSecondaryDownloadsAllowed = !isActive;
            }
        }
    }

    @Override
    public boolean secondaryDownloadsAllowed() {
        synchronized (this.mMutex) {
            return mSecondaryDownloadsAllowed;
        }
    }

    @Override
    public boolean onBufferSizeChange(@Nonnull final DownloadService downloadService,
                                                    final long bufferFullnessNanos,
                                                    final boolean wasCancelled) {
        synchronized (this.mMutex) {
            Preconditions.checkNotNull(downloadService, "downloadService");

            int maxAuxiliaryRequestsCancellation = mHeuristicsConfig.getMaxAuxiliaryRequestsCancellation();
            // Returns false before bandwidth is even read, and makes no transition, so no event is
            // posted. With a maximum of 0, secondary downloads are never allowed by this method.
            if (mSecondaryDownloadCancellationCount >= maxAuxiliaryRequestsCancellation) {
                mSecondaryDownloadsAllowed = false;
                return mSecondaryDownloadsAllowed;
            }

            // Clamps a negative average to zero, so the kilobit comparison treats it as no
            // bandwidth at all.
            long averageMovingBandwidthBps = Math.max(0, mHeuristics.getBandwidthAverageBytesPerSecond());
            boolean canDownloadAuxiliaryStream;

            // Both conditions must hold. Bandwidth may equal its minimum, but buffer fullness must
            // strictly exceed its minimum: with a 10 s minimum, exactly 10 s of buffer yields
            // false.
            if (mSecondaryDownloadsAllowed) {
                canDownloadAuxiliaryStream = DataUnit.BYTES.toKiloBits(averageMovingBandwidthBps)
                        >= mHeuristicsConfig.getMinBandwidthToMaintainAuxiliaryDownloadKbps()
                        && bufferFullnessNanos
                        > TimeUnit.SECONDS.toNanos(mHeuristicsConfig.getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds());
            } else {
                canDownloadAuxiliaryStream = DataUnit.BYTES.toKiloBits(averageMovingBandwidthBps)
                        >= mHeuristicsConfig.getMinBandwidthToStartAuxiliaryDownloadKbps()
                        && bufferFullnessNanos
                        > TimeUnit.SECONDS.toNanos(mHeuristicsConfig.getMinBufferFullnessToStartAuxiliaryDownloadSeconds());
            }

            PlayerDLog.devf("AuxiliaryDownloadsAllowed %s AverageBW(Bps) %d", canDownloadAuxiliaryStream, averageMovingBandwidthBps);

            // The XOR is true only when the new verdict differs from the stored flag. Repeated
            // calls that reach the same verdict therefore only log.
            if (mSecondaryDownloadsAllowed ^ canDownloadAuxiliaryStream) {
                /* State transition between true/false OR false/true is passed on to the
                 * download service. */
                mSecondaryDownloadsAllowed = canDownloadAuxiliaryStream;

                // A transition to disallowed counts as a cancellation unless the caller reports it as already cancelled
                if ((!mSecondaryDownloadsAllowed) && !wasCancelled) {
                    // A flip to allowed never changes the count. Only a flip to disallowed that
                    // was not already cancelled adds one.
                    mSecondaryDownloadCancellationCount += 1;
                }

                PlayerDLog.devf("Secondary downloads allowed state changed to %s, number of cancellations in this session %s",
                        canDownloadAuxiliaryStream, mSecondaryDownloadCancellationCount);

                // Called while the mutex is held, after the flag and count are updated. The
                // requests the service returns as modified are passed along in the event.
                final Collection<DownloadRequest> modifiedDownloadRequests =
                        downloadService.enableSecondaryDownloads(mSecondaryDownloadsAllowed, wasCancelled);

                // Computed after the increment. With a maximum of 3, the event for the third
                // counted cancellation already reports the limit as reached, and later calls
                // return at the early check.
                final boolean isCancellationLimitReached = mSecondaryDownloadCancellationCount
                        >= maxAuxiliaryRequestsCancellation;

                final ContentEventSecondaryDownloadEligibilityStateChanged event
                        = new ContentEventSecondaryDownloadEligibilityStateChanged(
                        mSecondaryDownloadsAllowed,
                        wasCancelled,
                        isCancellationLimitReached,
                        modifiedDownloadRequests,
                        mSessionContext.getContent(),
                        mSessionContext.getSessionType());

                mEventDispatcher.postEvent(event);
            }

            // Returns the flag as it stands after any transition, which matches the verdict
            // computed above.
            return mSecondaryDownloadsAllowed;
        }
    }
}
