package com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

/**
 * Keeps the audio download of DASH content from getting more than {@code mMaxDeltaInNanos}
 * ahead of the last downloaded video fragment (or the resume time after a seek).
 */
public class DashAudioVideoDownloadSynchronizer implements DownloadSynchronizer {

    /**
     * Sentinel for "not set". A real presentation time of -1 ns would be treated as unset.
     */
    private static final long INVALID_TIME = -1L;
    private final long mMaxDeltaInNanos;
    
    // Guards the state below, which is accessed from multiple threads.
    private final Object mMutex;

    private long mLastVideoFragmentDownloadedPresentationTimeInNanos;
    private long mResumeTimeNanos;

    public DashAudioVideoDownloadSynchronizer(final long maxDeltaSeconds) {
        this.mMutex = new Object();
        this.mLastVideoFragmentDownloadedPresentationTimeInNanos = INVALID_TIME;
        this.mResumeTimeNanos = INVALID_TIME;
        Preconditions.checkArgument(maxDeltaSeconds > 0, "delta time should be greater than 0");
        PlayerDLog.devf("DashAudioVideoDownloadSynchronizer is initialized with %s as maxDeltaSeconds", maxDeltaSeconds);
        // Example: maxDeltaSeconds 10 gives 10,000,000,000 ns.
        this.mMaxDeltaInNanos = TimeSpan.fromSeconds(maxDeltaSeconds).getTotalNanoSeconds();
    }

    @Override
    public void onSeeked(final long resumePresentationTimeInNanos) {
        synchronized (mMutex) {
            // Clearing the video time makes shouldDownload fall back to the resume time until a
            // video fragment arrives after the seek. Otherwise a pre-seek video time would keep
            // gating audio.
            this.mLastVideoFragmentDownloadedPresentationTimeInNanos = INVALID_TIME;
            this.mResumeTimeNanos = resumePresentationTimeInNanos;
        }
    }

    @Override
    public void onFragmentDownloaded(final SmoothStreamingURI smoothStreamingURI) {
        synchronized (mMutex) {
            final long presentationTimeInNanos = smoothStreamingURI.getPresentationTimeInNanos();
            
            // If we downloaded a normal video fragment and we haven't downloaded one yet 
            // or this one is later than the current one, we update.
            if (smoothStreamingURI.isVideo() && !smoothStreamingURI.isInitFragment() && 
                    presentationTimeInNanos > mLastVideoFragmentDownloadedPresentationTimeInNanos) {
                // Only moves forward. Init fragments, non-video fragments and older fragments
                // arriving late never pull it back.
                this.mLastVideoFragmentDownloadedPresentationTimeInNanos = presentationTimeInNanos;
            }
        }
    }

    @Override
    public boolean shouldDownload(final SmoothStreamingURI smoothStreamingUri) {
        synchronized (mMutex) {
            // We only consider audio fragments. Anything else should download.
            if (!smoothStreamingUri.isAudio() || smoothStreamingUri.isInitFragment()) {
                return true;
            }

            final long presentationTimeInNanos = smoothStreamingUri.getPresentationTimeInNanos();

            // Example: last video at 100 s with a 10 s delta lets audio at 109.9 s download and
            // holds audio at 110 s back, because the comparison below is strict.
            final long timeInNanosLastDownloadedOrResumeTime = mLastVideoFragmentDownloadedPresentationTimeInNanos != INVALID_TIME ?
                    mLastVideoFragmentDownloadedPresentationTimeInNanos : mResumeTimeNanos;

            // If neither a video fragment downloaded nor a resume time exists, download the audio fragment.
            if (timeInNanosLastDownloadedOrResumeTime == INVALID_TIME) {
                return true;
            }

            // Only download audio fragments that are less than the max delta ahead of video.
            return presentationTimeInNanos - timeInNanosLastDownloadedOrResumeTime < mMaxDeltaInNanos;
        }
    }
}
