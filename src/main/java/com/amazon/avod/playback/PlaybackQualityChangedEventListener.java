package com.amazon.avod.playback;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.VideoResolution;

/**
 * PlaybackQualityChangedEventListener is a listener for changes of the audio and video quality being played.
 */
public interface PlaybackQualityChangedEventListener {

    /**
     * Called when the video quality being played changes.
     *
     * @param streamId The id of the video stream.
     * @param resolution The new resolution.
     * @param availableResolutions The resolutions available for the stream.
     */
    void onVideoQualityChanged(int streamId, VideoResolution resolution, VideoResolution[] availableResolutions,
            PlaybackEventContext playbackEventContext);

    /**
     * Called when the audio quality being played changes.
     *
     * @param streamId The id of the audio stream.
     * @param audioFormat The new audio format.
     */
    void onAudioQualityChanged(int streamId, AudioFormat audioFormat, PlaybackEventContext playbackEventContext);

    /**
     * Called when playback switches between standard and high dynamic range.
     *
     * @param isInHdr Whether playback is now in HDR.
     */
    void onDynamicRangeChange(boolean isInHdr);
}
