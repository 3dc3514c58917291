/*
 * Picks the quality level and download timeout for each fragment of one stream, running a
 * selection component and a timeout selector under one lock. initialize must run first. It stores
 * the stream, the component and the timeout selector, seeds the choice from the configured
 * default, and derives a starting bandwidth estimate from it. Each getDownloadParameters call
 * fills the shared StreamingBitrateSelectionState with the latest buffer, bandwidth and streaming
 * state, then lets the component pick a level. It also rewrites the fragment URI for that level.
 * Between downloads, updateBandwidth, updateBufferSizeInNanos and updateStreamState feed those
 * inputs.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.timeout.FragmentTimeoutSelector;
import com.google.common.base.MoreObjects;

/**
 * {@code ComponentizedStreamingBitrateSelector} implements {@code StreamingBitrateSelector}.
 * Chain a collection of strategies to choose quality level and fragment timeout.
 */
public class ComponentizedStreamingBitrateSelector implements StreamingBitrateSelector {
    private final DefaultQualityConfiguration mQualityDefaults;
    private final StreamingBitrateSelectionState mStreamingBitrateSelectionState;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    /**
     * Lookup factor from the heuristic config, used only in initialize to turn the first selected
     * bitrate into a starting bandwidth estimate.
     */
    private final float mBandwidthFactor;
    private StreamIndex mStream;
    private QualityLevel mSelectedQualityLevel;
    private StreamingBitrateSelectionComponent mSelectionComponent;
    private FragmentTimeoutSelector mTimeoutSelector;
    private int mLastAverageBandwidthBitsPerSecond;
    private long mBufferedTimeInNanoseconds = 0;
    /**
     * Buffered time above which updateBufferSizeInNanos moves the stream state to NORMAL; read
     * from the playback config in initialize.
     */
    private long mSeekingBufferTresholdInNanoseconds;

    private StreamingState mStreamState;
    /**
     * Guards every mutable field; each public method synchronizes on it, so bandwidth, buffer and
     * state updates never interleave with a selection.
     */
    private final Object mMutex = new Object();

    /**
     * Package-private so a StreamingBitrateSelectionState can be injected; the public constructor
     * below creates a fresh one.
     */
    ComponentizedStreamingBitrateSelector(final DefaultQualityConfiguration qualityDefaults,
                                          final SmoothStreamingHeuristicConfig heuristicConfig,
                                          final SmoothStreamingPlaybackConfig playbackConfig,
                                          final StreamingBitrateSelectionState streamingBitrateSelectionState) {
        mBandwidthFactor = heuristicConfig.getLookupFactor();
        mQualityDefaults = qualityDefaults;
        mStreamingBitrateSelectionState = streamingBitrateSelectionState;
        mSmoothStreamingPlaybackConfig = playbackConfig;
    }

    /**
     * Constructs a new {@code ComponentizedStreamingBitrateSelector} object.
     */
    public ComponentizedStreamingBitrateSelector(final DefaultQualityConfiguration qualityDefaults,
                                                 final SmoothStreamingHeuristicConfig heuristicConfig,
                                                 final SmoothStreamingPlaybackConfig playbackConfig) {
        this(qualityDefaults, heuristicConfig, playbackConfig, new StreamingBitrateSelectionState());
    }

    public void initialize(final ContentSessionContext context,
                           final StreamIndex stream,
                           final StreamingBitrateSelectionComponent selectionComponent,
                           final FragmentTimeoutSelector timeoutSelector) {
        synchronized (mMutex) {
            mStream = stream;
            mSelectionComponent = selectionComponent;
            mTimeoutSelector = timeoutSelector;
            // The configured default is only a starting point; the component chain below may
            // replace it.
            mSelectedQualityLevel = mQualityDefaults.getDefaultQualityLevel(context, mStream);
            mBufferedTimeInNanoseconds = 0;
            // Buffer and state are reset on every initialize, so a re-initialized selector starts
            // again in STARTING with an empty buffer.
            mStreamState = StreamingState.STARTING;
            // No previous quality, no chunk index (-1) and no attempt yet
            mStreamingBitrateSelectionState.set(mStream, mBufferedTimeInNanoseconds,
                                                mLastAverageBandwidthBitsPerSecond, null, -1,
                                                0, mStreamState, FragmentType.DEFAULT);
            mSelectedQualityLevel = mSelectionComponent.selectQuality(mStreamingBitrateSelectionState, mSelectedQualityLevel);
            // The state set above still carried the previous estimate, which is 0 on a first call,
            // because this line runs after the selection. Example: bitrate 1,499,999 with factor
            // 1.5 gives (1,500,000) / 1.5 = 1,000,000 bits per second, truncated by the cast.
            mLastAverageBandwidthBitsPerSecond = (int)((mSelectedQualityLevel.getBitrate() + 1) / mBandwidthFactor);
            mSeekingBufferTresholdInNanoseconds = mSmoothStreamingPlaybackConfig.getRequiredCacheSizeForResume(context.getHeuristics()).getTotalNanoSeconds();
        }
    }

    @Override
    public FragmentDownloadParameters getDownloadParameters(final SmoothStreamingURI uri, final int attempt) {
        synchronized (mMutex) {
            // A quality carried by the URI wins; otherwise the last selection is used. Guava's
            // firstNonNull throws if both are null.
            final QualityLevel currentQualityLevel = MoreObjects.firstNonNull(uri.getQualityLevel(), mSelectedQualityLevel);
            mStreamingBitrateSelectionState.set(mStream, mBufferedTimeInNanoseconds, mLastAverageBandwidthBitsPerSecond, currentQualityLevel,
                                                uri.getChunkIndex(), attempt, mStreamState, FragmentType.DEFAULT);
            // Storing the result means the next URI without its own quality starts from this
            // choice.
            mSelectedQualityLevel = mSelectionComponent.selectQuality(mStreamingBitrateSelectionState, currentQualityLevel);
            final SmoothStreamingURI newURI = uri.getSmoothStreamingUriForQuality(mSelectedQualityLevel);
            // The timeout is computed from the same state and from the newly chosen level, not
            // from the requested one.
            final long fragmentTimeout = mTimeoutSelector.getFragmentTimeoutDurationInNanos(mStreamingBitrateSelectionState, mSelectedQualityLevel);
            return new FragmentDownloadParameters(newURI, fragmentTimeout);
        }
    }

    @Override
    public void updateBandwidth(@SuppressWarnings("UnusedParameters") final int totalKilobitsTransferred,
                                final int averageBandwidthBitsPerSecond) {
        synchronized (mMutex) {
            // Only the average is kept; the total transferred is ignored. The value is read at the
            // next selection.
            mLastAverageBandwidthBitsPerSecond = averageBandwidthBitsPerSecond;
        }
    }

    @Override
    public void updateBufferSizeInNanos(final long bufferedDurationInNanos) {
        synchronized (mMutex) {
            mBufferedTimeInNanoseconds = bufferedDurationInNanos;
            // Strictly greater, so a buffer equal to the threshold keeps the current state. A
            // later drop below it does not revert to another state here; only updateStreamState
            // does that.
            if (mBufferedTimeInNanoseconds > mSeekingBufferTresholdInNanoseconds) {
                // Java monitors are reentrant, so calling the synchronized updateStreamState while
                // holding mMutex does not block.
                updateStreamState(StreamingState.NORMAL);
            }
        }
    }

    @Override
    public void updateStreamState(final StreamingState streamingState) {
        synchronized (mMutex) {
            mStreamState = streamingState;
        }
    }

    /**
     * Gets streaming state:
     * @return Returns streaming state.
     */
    StreamingState getStreamState() {
        synchronized (mMutex) {
            return mStreamState;
        }
    }
}
