package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.playback.RendererLoopingMode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for controlling media stream downloading. Instances of this interface should be responsible for only
 * a single StreamIndex from start to finish.
 */
public interface DownloadTask extends LocalContentState {
        
    /**
     * @return True if this download task is capable of servicing a request for the supplied fragment given the current
     *         stream selections, false otherwise.
     */
    boolean canServiceRequest(final SmoothStreamingURI mediaStreamUri);
    
    /**
     * @return True if this download task is capable of servicing a request for the supplied fragment given the current
     *         stream selections, false otherwise. This accepts the request only if the exact bitrate
     *         is present on the given consumption head
     */
    boolean canServiceRequestStrict(final SmoothStreamingURI mediaStreamUri);

    /**
     * Stop this download task. Calls to other methods on this class after this call may result in error.
     */
    void cancel();

    /**
     * Cleanup resources and associated state. Once called, this should never be called again.
     * Note that this should never be done while the {@link #notifyFragmentCorrupt(SmoothStreamingURI)} method is being 
     * processed. This can only be called once servicing that method has returned.
     */
    void dispose();

    /**
     * Returns the average video bandwidth as an int. Going by the Bps suffix, the unit is bits per
     * second, so the largest value it can report is 2,147,483,647.
     */
    int getAverageVideoBandwidthBps();

    /**
     * @return the stream index for the internal selected quality level 
     */
    @Nonnull
    StreamIndex getStreamIndex();

    /**
     * @return the stream type, e. g. video/audio
     */
    @Nonnull
    StreamType getStreamType();

    /**
     * Notify this download task that the supplied fragment has been detected as corrupt. This call will only take
     * effect if this download task is viewing the supplied fragment. The fragment will be re-requested later.
     */
    void notifyFragmentCorrupt(final SmoothStreamingURI mediaStreamUri);

    /**
     * Notifies this download task that the live point of the stream has moved to the supplied time.
     */
    void notifyLivePointUpdated(final long newLivePointInMillis);

    /**
     * Call if the audio or text stream/track selection or enabled/disabled status has been changed in the session state.
     * This will allow the implementation to adjust any audio or text stream related variable.
     */
    void onContentContextChanged();

    /**
     * Specifies that the fragment has been finish being processed and any shared resources may be released.
     * References should not be retained to any state provided by result.
     */
    void releaseFragment(final @Nonnull FragmentStreamRequestResult result);
    
    /**
     * Attempt to request the supplied mediaStreamUri. If the supplied uri is currently being viewed by this download
     * task, the result will be immediately returned, otherwise, the consumption head will be advanced to the fragment
     * just before the supplied fragment.
     *
     * @param mediaStreamUri Fragment stream URI.
     * @return {@link FragmentStreamRequestResult} of request.
     * @throws ContentException Download task failed to service request.
     */
    @Nullable
    FragmentStreamRequestResult requestFragment(final SmoothStreamingURI mediaStreamUri) throws ContentException;

    /**
     * Specifies a bitrate cap for content caching feature.
     */
    void restrictToQuality(@Nonnull final QualityLevel qualityLevel, @Nonnull final long qualityLevelSetTimeInSeconds);

    /**
     * Detected a seek event, update the state of this download task to match.
     */
    void seek(final long serviceTimeMillis);

    /**
     * Updates the looping mode for this download task. Allowed looping modes determine whether to output timestamps
     * relative to clip start, relative to movie start or not at all.
     */
    void setLoopingMode(final @Nonnull RendererLoopingMode loopingMode);

    /**
     * Start downloading.
     */
    void start();
}
