package com.amazon.avod.media.playback.support;

import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Tracks the sample fragments currently in flight to the renderer for each
 * {@link SampleType}.
 */
public class RendererBufferTracker {

    /**
     * Each sample type has its own set and mutex, so audio and video calls never contend. A
     * fragment index appears at most once per type.
     */
    @Nonnull
    private final Set<Integer> mBufferedAudioFragmentSet = new HashSet<>();
    @Nonnull
    private final Set<Integer> mBufferedVideoFragmentSet = new HashSet<>();
    /** Used to sync audio operations. */
    @Nonnull
    private final Object mAudioMutex = new Object();
    /** Used to sync video operations. */
    @Nonnull
    private final Object mVideoMutex = new Object();
    /**
     * When false, every mutator is a no-op and isAnySampleForFragmentBuffered always returns
     * false.
     */
    private final boolean mIsRendererBufferTrackerEnabled;

    public RendererBufferTracker(final boolean isRendererBufferTrackerEnabled) {
        mIsRendererBufferTrackerEnabled = isRendererBufferTrackerEnabled;
    }

    /**
     * Indicates whether a sample with the same fragment index has already been sent to the renderer.
     *
     * @return True if a sample has been sent, false otherwise.
     */
    public boolean isAnySampleForFragmentBuffered(@Nonnull final SampleType sampleType, final int fragmentIndex) {
        // Can short circuit for disabled & subtitle since we don't surface those.
        if (mIsRendererBufferTrackerEnabled && sampleType != SampleType.SUBTITLE_SAMPLE) {
            // Subtitles are filtered out before this call because getSyncMutex throws for any type
            // other than audio or video.
            synchronized (getSyncMutex(sampleType)) {
                final boolean isSampleBuffered = getBufferedFragmentSet(sampleType).contains(fragmentIndex);
                PlayerDLog.devf("RendererBufferTracker index: %s, type: %s, isAnySampleForFragmentBuffered: %s",
                        fragmentIndex, sampleType, isSampleBuffered);
                return isSampleBuffered;
            }
        }

        return false;
    }

    /**
     * Adding an index that is already present leaves the set unchanged and logs nothing. Unlike
     * the query, a subtitle type throws IllegalStateException here when tracking is enabled.
     */
    public void add(@Nonnull final SampleType sampleType, final int fragmentIndex) {
        if (!mIsRendererBufferTrackerEnabled) {
            return;
        }

        synchronized (getSyncMutex(sampleType)) {
            if (getBufferedFragmentSet(sampleType).add(fragmentIndex)) {
                PlayerDLog.devf("RendererBufferTracker added fragment index: %s, type: %s", fragmentIndex, sampleType);
            }
        }
    }

    /**
     * Removing an absent index is a silent no-op. A subtitle type throws IllegalStateException
     * when tracking is enabled.
     */
    public void remove(@Nonnull final SampleType sampleType, final int fragmentIndex) {
        if (!mIsRendererBufferTrackerEnabled) {
            return;
        }

        synchronized (getSyncMutex(sampleType)) {
            if (getBufferedFragmentSet(sampleType).remove(fragmentIndex)) {
                PlayerDLog.devf("RendererBufferTracker removed fragment index: %s, type: %s", fragmentIndex, sampleType);
            }
        }
    }

    /**
     * Empties only the set of the given type; the other type is untouched.
     */
    public void clear(@Nonnull final SampleType sampleType) {
        if (!mIsRendererBufferTrackerEnabled) {
            return;
        }

        synchronized (getSyncMutex(sampleType)) {
            getBufferedFragmentSet(sampleType).clear();
            PlayerDLog.devf("RendererBufferTracker cleared all fragment indices of type: %s", sampleType);
        }
    }

    /**
     * Fetches a <tt>Set</tt> of <tt>Integer</tt> objects, each of which is an index of an in-flight sample fragment
     * for the given sample type, <tt>sampleType</tt>.
     */
    @Nonnull
    private Set<Integer> getBufferedFragmentSet(@Nonnull final SampleType sampleType) {
        // Only audio and video have sets. Any other type is a programming error and throws.
        switch (sampleType) {
            case AUDIO_SAMPLE:
                return mBufferedAudioFragmentSet;
            case VIDEO_SAMPLE:
                return mBufferedVideoFragmentSet;
            default:
                throw new IllegalStateException(String.format(Locale.US, "RendererBufferTracker getBufferedFragmentSet() unsupported sample type %s", sampleType));
        }
    }

    /**
     * Fetches the mutex guarding the fragment set of the given sample type, <tt>sampleType</tt>.
     */
    @Nonnull
    private Object getSyncMutex(@Nonnull final SampleType sampleType) {
        // Must map types exactly as getBufferedFragmentSet does, so each set is always guarded by
        // the same mutex.
        switch (sampleType) {
            case AUDIO_SAMPLE:
                return mAudioMutex;
            case VIDEO_SAMPLE:
                return mVideoMutex;
            default:
                throw new IllegalStateException(String.format(Locale.US, "RendererBufferTracker getSyncMutex() unsupported sample type %s", sampleType));
        }
    }
}
